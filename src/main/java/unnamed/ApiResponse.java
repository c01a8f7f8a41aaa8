/*
 * A value object: the constructor sets all twelve fields once, and nothing changes them
 * afterwards.
 */
package unnamed;

/**
 * The cloud-control app policy: whether this version may run, why not, and the update offered.
 */
public final class ApiResponse {
    public final boolean success;
    public final String code;
    public final String status;
    public final String clientVersion;
    public final String minimumVersion;
    public final String latestVersion;
    public final boolean updateAvailable;
    /**
     * Read together with updateAvailable: the first says the update must be taken, the second that
     * one is offered.
     */
    public final boolean updateRequired;
    public final String updatePolicy;
    public final String updateUrl;
    public final String releaseNotes;
    public final String message;

    /**
     * The arguments follow the field order. Many neighbours share a type, so swapping two strings
     * or booleans still compiles, and callers must keep the exact order.
     */
    public ApiResponse(boolean success, String code, String status, String clientVersion, String minimumVersion, String latestVersion, boolean updateAvailable, boolean updateRequired, String updatePolicy, String updateUrl, String releaseNotes, String message) {
        this.success = success;
        this.code = code;
        this.status = status;
        this.clientVersion = clientVersion;
        this.minimumVersion = minimumVersion;
        this.latestVersion = latestVersion;
        this.updateAvailable = updateAvailable;
        this.updateRequired = updateRequired;
        this.updatePolicy = updatePolicy;
        this.updateUrl = updateUrl;
        this.releaseNotes = releaseNotes;
        this.message = message;
    }
}
