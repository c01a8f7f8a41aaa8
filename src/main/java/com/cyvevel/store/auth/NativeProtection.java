/*
 * Loads the syncguard native library on first use and accepts it only if nativeCompareVersions
 * passes two fixed comparisons; otherwise it reports the library as unavailable. isAvailable and
 * compareVersions refuse to trigger that load on the main thread until prewarm has run, which
 * forces the check and then sets the volatile prewarmed flag. compareVersions returns null
 * whenever no native result can be given.
 */
package com.cyvevel.store.auth;

import android.os.Looper;
import android.util.Log;

import unnamed.Checks;
import unnamed.Failure;
import unnamed.Lazy;
import unnamed.LazyValue;
import unnamed.ProtectedValueSupplier;

public final class NativeProtection {
    private static final String TAG = "SyncProtection";
    private static final int MAX_VERSION_COMPONENTS = 32;
    private static final Lazy available = new LazyValue(new ProtectedValueSupplier(1));
    /**
     * Set only in prewarm, after getAvailable has returned.
     */
    private static volatile boolean prewarmed;
    public static final NativeProtection INSTANCE = new NativeProtection();

    private NativeProtection() {
    }

    public static boolean isAvailable() {
        // before prewarm, the native library must not be loaded on the main thread
        return (prewarmed || !Checks.areEqual(Looper.myLooper(), Looper.getMainLooper())) && INSTANCE.getAvailable();
    }

    private final boolean getAvailable() {
        return ((Boolean) ((LazyValue) available).getValue()).booleanValue();
    }

    public static final boolean available_delegate$lambda$0() {
        Object result;
        try {
            System.loadLibrary("syncguard");
            boolean matches = false;
            // Both checks must pass: [1,2,3] against [1,2,4] must give -1 and [2] against [1] must
            // give 1; any other result leaves matches false.
            if (nativeCompareVersions(new int[]{1, 2, 3}, new int[]{1, 2, 4}) == -1 && nativeCompareVersions(new int[]{2}, new int[]{1}) == 1) {
                matches = true;
            }
            result = Boolean.valueOf(matches);
        } catch (Throwable error) {
            // Any Throwable, including a failed library load, is recorded and then turned into
            // false below.
            result = new Failure(error);
        }
        if (result instanceof Failure) {
            result = false;
        }
        Boolean ready = (Boolean) result;
        Log.w(TAG, ready.booleanValue() ? "ARMv7 version VM ready" : "ARMv7 version VM unavailable; using Kotlin fallback");
        return ((Boolean) result).booleanValue();
    }

    private static final native int nativeCompareVersions(int[] lhs, int[] rhs);

    public final Integer compareVersions(int[] lhs, int[] rhs) {
        Object result;
        boolean allowedOnThread = true;
        // Arrays of up to 32 components reach the native call; 33 or more give null at once.
        if (lhs.length > MAX_VERSION_COMPONENTS || rhs.length > MAX_VERSION_COMPONENTS) {
            return null;
        }
        // before prewarm, the native library must not be loaded on the main thread
        if (!prewarmed && Checks.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            allowedOnThread = false;
        }
        if (!allowedOnThread || !getAvailable()) {
            return null;
        }
        try {
            result = Integer.valueOf(nativeCompareVersions(lhs, rhs));
        } catch (Throwable unused) {
            result = null;
        }
        return (Integer) result;
    }

    public final void prewarm() {
        getAvailable();
        prewarmed = true;
    }
}
