package unnamed;

import android.window.OnBackInvokedCallback;

/**
 * The system back gesture (API 33 and up); BaseActivity hands it to onBackPressed.
 */
public interface BackCallback extends OnBackInvokedCallback {
}
