package unnamed;

/**
 * Error of one membership request: a code such as login_required and the text shown to the user.
 */
public final class ApiError {
    public final String code;
    public final String message;

    public ApiError(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
