/*
 * Computes a value on first use with double-checked locking and then caches it. A volatile field
 * holding a sentinel tells apart "not computed yet" from any real result, null included. The first
 * caller of getValue runs the provider under the lock, and later callers read the field without
 * locking.
 */
package unnamed;

import java.io.Serializable;

public final class LazyValue implements LazyHolder, Serializable {
    public ValueProvider initializer;
    public volatile Object value;
    public final Object lock;

    public LazyValue(ValueProvider initializer) {
        this.initializer = initializer;
        // The sentinel, not null, marks the empty state, so a provider that returns null is still
        // cached.
        value = SyncProtection.UNINITIALIZED;
        lock = this;
    }

    public final Object getValue() {
        Object current = value;
        SyncProtection uninitialized = SyncProtection.UNINITIALIZED;
        if (current != uninitialized) {
            return current;
        }
        Object result;
        // A second check under the lock lets only one thread run the provider when several miss
        // the fast path at once.
        synchronized (lock) {
            result = value;
            if (result == uninitialized) {
                ValueProvider provider = initializer;
                result = provider.get();
                value = result;
                // Dropping the provider releases whatever it holds. If get throws, this line is
                // skipped and the next call retries.
                initializer = null;
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        // Checks the field directly so that printing never triggers the computation.
        return value != SyncProtection.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
