/*
 * A checked exception carrying only a message, with no cause.
 */
package unnamed;

public class CheckedException extends Exception {
    public CheckedException(String message) {
        super(message);
    }
}
