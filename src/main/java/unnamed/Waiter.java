/*
 * Declares a single shared TOMBSTONE instance of an otherwise empty class.
 */
package unnamed;

public final class Waiter {
    public static final Waiter TOMBSTONE = new Waiter();
}
