/*
 * Pairs a value with a descriptor whose priority sets its order. Printing the entry prints only
 * the value.
 */
package unnamed;

/**
 * An element of HeadersBuilder's sorted-list role, ordered by its descriptor's priority.
 */
public final class PrioritizedEntry {
    public final Descriptor descriptor;
    public final Object value;

    public PrioritizedEntry(Descriptor descriptor, Object value) {
        this.descriptor = descriptor;
        this.value = value;
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" for a null value instead of throwing.
        return String.valueOf(value);
    }

    public static final class Descriptor {
        public final int priority;

        public Descriptor(int priority) {
            this.priority = priority;
        }
    }
}
