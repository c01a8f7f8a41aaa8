/*
 * Exception for a failed account API call, carrying an error code, message, retry flag and
 * optional JSON payload; a bitmask lets callers leave out the payload or the cause.
 */
package unnamed;

import org.json.JSONObject;

public final class AccountApiException extends Exception {
    public final String errorCode;
    public final String message;
    public final boolean retryable;
    public final JSONObject payload;

    // Bits of mask mark arguments that are left out: 0x10 the payload, 0x20 the cause.
    public AccountApiException(String errorCode, String message, boolean retryable, JSONObject payload, Exception cause, int mask) {
        super(
                message,
                (mask & 0x20) != 0 ? null : cause
        );

        // A set 0x10 bit stores null even when a payload object is passed in.
        JSONObject actualPayload = (mask & 0x10) != 0 ? null : payload;

        this.errorCode = errorCode;
        this.message = message;
        this.retryable = retryable;
        this.payload = actualPayload;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
