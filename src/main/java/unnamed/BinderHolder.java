/*
 * Wraps a settable IBinder and returns it as this service interface's binder.
 */
package unnamed;

import android.os.IBinder;

public final class BinderHolder implements ServiceInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
