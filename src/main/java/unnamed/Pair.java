/*
 * Immutable two-value tuple with value-based equality, hashing and an "(a, b)" text form.
 */
package unnamed;

import java.io.Serializable;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Pair)) return false;
        Pair pair = (Pair) other;
        // Each component is compared with Checks.areEqual, so two pairs match only when both
        // positions match.
        if (!Checks.areEqual(this.first, pair.first)) return false;
        if (!Checks.areEqual(this.second, pair.second)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        Object first = this.first;
        // A null component hashes as 0. For example, hashes 2 and 3 give 2 * 31 + 3 = 65, and
        // swapping them gives 3 * 31 + 2 = 95, so order matters.
        int hash = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.second;
        return hash + (second != null ? second.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "(" + first + ", " + second + ")";
    }
}
