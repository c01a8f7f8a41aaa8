/*
 * Wraps an outcome that is either a plain value or a Failure holding an error. Equality and
 * hashing follow the wrapped value, and the static exceptionOrNull also accepts a raw, unwrapped
 * value.
 */
package unnamed;

import java.io.Serializable;

public final class Result implements Serializable {
    public final Object value;

    public Result(Object obj) {
        this.value = obj;
    }

    public static final Throwable exceptionOrNull(Object obj) {
        if (obj instanceof Failure) {
            return ((Failure) obj).error;
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Result) {
            return NullChecks.areEqual(this.value, ((Result) obj).value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object obj = this.value;
        if (obj == null) {
            return 0;
        }
        return obj.hashCode();
    }

    @Override
    public final String toString() {
        Object obj = this.value;
        if (obj instanceof Failure) {
            return ((Failure) obj).toString();
        }
        // A value that is not a Failure prints as Success(value); a null value prints as
        // Success(null).
        return "Success(" + obj + ')';
    }

}
