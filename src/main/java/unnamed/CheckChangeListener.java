/*
 * Responds to a toggle's checked state, and the type field picks the action. Type 0 shows or hides
 * a layout. Any other type saves the new state as the main activity's auto_install preference.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cyvevel.store.MainActivity;
import com.cyvevel.store.auth.AuthActivity;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    /**
     * onCheckedChanged casts this to LinearLayout for type 0 and to MainActivity otherwise, so it
     * must match the type passed to the constructor.
     */
    public final KeyEvent.Callback target;

    public CheckChangeListener(KeyEvent.Callback target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (type) {
            case 0: {
                LinearLayout targetLayout = (LinearLayout) target;
                int surfaceColor = AuthActivity.surfaceColor;
                // Unchecked uses GONE rather than INVISIBLE, so the hidden layout also gives up
                // its space.
                int visibility = checked ? View.VISIBLE : View.GONE;
                targetLayout.setVisibility(visibility);
                break;
            }
            default: {
                MainActivity mainActivity = (MainActivity) target;
                // 开关状态实时写入配置
                mainActivity.getPrefs().edit().putBoolean("auto_install", checked).apply();
                break;
            }
        }
    }
}
