package unnamed;

import java.io.IOException;

/** A failure while reading a response body: HTTP-like status, error code, text, retryable. */
public final class ResponseBodyException extends IOException {
    public final int status;
    public final String code;
    public final String userMessage;
    public final boolean retryable;

    public ResponseBodyException(int status, String code, String userMessage, boolean retryable) {
        super(userMessage);
        this.status = status;
        this.code = code;
        this.userMessage = userMessage;
        this.retryable = retryable;
    }
}
