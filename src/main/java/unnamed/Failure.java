/*
 * Wraps a Throwable as a serializable failure result: equality compares the wrapped errors through
 * NullChecks.areEqual, and hashCode and toString use the error directly.
 */
package unnamed;

import java.io.Serializable;

public final class Failure extends ResultFailure implements Serializable {
    public final Throwable error;

    public Failure(Throwable error) {
        this.error = error;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Failure && NullChecks.areEqual(error, ((Failure) other).error);
    }

    @Override
    public int hashCode() {
        return error.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + error + ')';
    }
}
