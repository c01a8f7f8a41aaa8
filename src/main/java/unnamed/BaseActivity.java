/*
 * Shared base for the store's activities. On API 33 and up it routes the system back callback to
 * onBackPressed, and a long press on the back key returns to MainActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyvevel.store.MainActivity;

/**
 * Base of the store's screens: back goes through onBackPressed, a long press on back goes home.
 */
public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 33 and up, back arrives through the dispatcher rather than as a key press, so it
        // is forwarded here.
        if (Build.VERSION.SDK_INT >= 33) {
            BackCallbackRegistrar.registerBackCallback(getOnBackInvokedDispatcher(), this::onBackPressed);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyLongPress(keyCode, event);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops the screens above it
        // instead of stacking a new one; returning true consumes the long press.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        return true;
    }
}
