/*
 * Registers a back-navigation callback with an Android OnBackInvokedDispatcher at the default
 * priority, alongside other callbacks registered there.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

/**
 * 返回回调注册辅助类。
 */
public abstract class BackCallbackRegistrar {

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher,
                                     BackCallback callback) {
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                callback
        );
    }
}
