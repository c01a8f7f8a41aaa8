package unnamed;

import com.cyvevel.store.auth.AuthActivity;
import com.cyvevel.store.auth.NativeProtection;

/**
 * 按 kind 提供对应的值。
 */
public final class ProtectedValueSupplier implements ValueProvider {

    public final int kind;

    public ProtectedValueSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        // Kind 0 yields SyncProtection.unitKind; every other kind runs NativeProtection's one-time
        // library load and self-test.
        switch (kind) {
            default:
                return NativeProtection.available_delegate$lambda$0();
            case 0:
                int surfaceColor = AuthActivity.surfaceColor;
                return SyncProtection.unitKind;

        }
    }

}
