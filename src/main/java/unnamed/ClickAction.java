package unnamed;

import android.view.View;

/**
 * Click listener that runs its action. The id only tells the call sites apart.
 */
public final class ClickAction implements View.OnClickListener {
    public final Callback action;
    public final int id;

    public ClickAction(Callback action, int id) {
        this.action = action;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        action.get();
    }
}
