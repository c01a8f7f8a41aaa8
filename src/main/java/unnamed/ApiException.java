package unnamed;

/** A store API error: the HTTP status and the text shown to the user. */
public final class ApiException extends RuntimeException {
    public final int code;
    public final String userMessage;

    public ApiException(int code, String userMessage) {
        super(userMessage);
        this.code = code;
        this.userMessage = userMessage;
    }
}
