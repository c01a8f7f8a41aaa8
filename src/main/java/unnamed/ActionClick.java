package unnamed;

import android.app.Dialog;
import android.widget.Toast;

import com.cyvevel.store.MainActivity;

import org.json.JSONObject;

/**
 * One action on two values, chosen by kind: 1 polls a login ticket (run through runAsync), 2 shows
 * all apps of a category, 3 saves the default sort, 4 and 5 close a dialog and run its task.
 */
public final class ActionClick implements ValueProvider {
    public final Object first;
    public final Object second;
    public final int kind;

    public ActionClick(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        try {
            switch (kind) {
                case 1: {
                    AuthRepository repository = (AuthRepository) first;
                    JSONObject response = ((StoreApiClient) repository.api).callAccountApi(5, new JSONObject().put("ticket", (String) second));
                    String status = response.optString("status", "pending");
                    // An authenticated ticket carries the session, which is stored here.
                    if ("authenticated".equals(status)) repository.parseSession(response, "", null);
                    return new TicketStatus(status, response.optInt("interval", 2));
                }
                case 2: {
                    // Shows the category's apps, as a category card without subcategories does.
                    return new CategoryOpenAction(false, (MainActivity) first, (StoreCategory) second).get();
                }
                case 3: {
                    MainActivity activity = (MainActivity) first;
                    activity.getPrefs().edit().putString("sort", (String) second).apply();
                    Toast.makeText(activity, "已设为默认排序", Toast.LENGTH_SHORT).show();
                    return SyncProtection.unitKind;
                }
                default: {
                    // The dialog is not cancelable, so it is dismissed here before the task runs.
                    ((Dialog) first).dismiss();
                    return ((MainMenuTask) second).get();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
