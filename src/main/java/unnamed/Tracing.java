package unnamed;

import android.os.Trace;

public abstract class Tracing
{
    /**
     * Whether tracing is currently enabled.
     */
    public static boolean isTracingEnabled() {
        // Reflects the system trace at the moment of the call and can change between calls.
        return Trace.isEnabled();
    }
}
