package unnamed;

/**
 * A generic runtime exception.
 */
public final class AppRuntimeException extends RuntimeException {
    public AppRuntimeException(String message) {
        super(message);
    }

    /**
     * With a cause, the message is the cause's toString.
     */
    public AppRuntimeException(Throwable cause) {
        super(cause);
    }
}
