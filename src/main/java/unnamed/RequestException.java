/*
 * Checked exception that carries a message together with its underlying cause.
 */
package unnamed;

public final class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
