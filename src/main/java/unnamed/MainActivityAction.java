package unnamed;

import com.cyvevel.store.MainActivity;

/**
 * Page actions of MainActivity, chosen by id: 0 and 1 turn the catalog page, 2 and 4 go back to
 * the categories, 3 and 6 reload the catalog, 5 (a socket message, off the main thread) polls at
 * once, 7 and 8 leave the phone connection for home.
 */
public class MainActivityAction implements ValueProvider {
    public final int id;
    public final MainActivity activity;

    public MainActivityAction(int id, MainActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final Object get() {
        MainActivity activity = this.activity;
        switch (id) {
            case 0:
                activity.page--;
                activity.showCatalog();
                break;
            case 1:
                activity.page++;
                activity.showCatalog();
                break;
            case 2:
            case 4:
                activity.browseCategory(0L);
                break;
            case 5:
                activity.mainHandler.post(new MainActivityTask(5, activity));
                break;
            case 7:
            case 8:
                // A blank token stops the polling, as Back does.
                activity.pairingToken = "";
                activity.showHome();
                break;
            default:
                activity.showCatalog();
                break;
        }
        return SyncProtection.unitKind;
    }
}
