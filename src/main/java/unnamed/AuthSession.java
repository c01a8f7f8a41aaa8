/*
 * Holds one signed-in session: the access and refresh tokens, a session id, two expiry values and
 * the user profile, all fixed at construction. toJson writes them as a JSON object with the
 * profile nested under "user". equals and hashCode both use every field, so two sessions match
 * only when the tokens, id, expiries and profile all agree.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthSession {
    public final String accessToken;
    public final String refreshToken;
    public final String sessionId;
    public final long accessExpiresAt;
    public final long refreshExpiresAt;
    public final OwwUserProfile user;

    /**
     * Stores the arguments as given with no checks. equals dereferences the three strings and the
     * user, and toJson and hashCode dereference the user, so these must be non-null before those
     * calls.
     */
    public AuthSession(String accessToken, String refreshToken, String sessionId, long accessExpiresAt, long refreshExpiresAt, OwwUserProfile user) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.sessionId = sessionId;
        this.accessExpiresAt = accessExpiresAt;
        this.refreshExpiresAt = refreshExpiresAt;
        this.user = user;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject put = new JSONObject().put("access_token", this.accessToken).put("refresh_token", this.refreshToken).put("session_id", this.sessionId).put("access_expires_at", this.accessExpiresAt).put("refresh_expires_at", this.refreshExpiresAt);
        // The profile fields go into their own object with snake_case keys, which is attached
        // under "user" on return.
        JSONObject put2 = new JSONObject().put("user_id", this.user.userId).put("username", this.user.username).put("display_name", this.user.displayName).put("avatar_url", this.user.avatarUrl).put("email_masked", this.user.emailMasked).put("email_verified", this.user.emailVerified);
        return put.put("user", put2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuthSession)) {
            return false;
        }
        AuthSession authSession = (AuthSession) obj;
        // The tokens and the id are compared by string value, and the user by its own equals.
        return this.accessToken.equals(authSession.accessToken) && this.refreshToken.equals(authSession.refreshToken) && this.sessionId.equals(authSession.sessionId) && this.accessExpiresAt == authSession.accessExpiresAt && this.refreshExpiresAt == authSession.refreshExpiresAt && this.user.equals(authSession.user);
    }

    @Override
    public final int hashCode() {
        int result = HashCombiner.combine(this.sessionId, HashCombiner.combine(this.refreshToken, this.accessToken.hashCode() * 31, 31), 31);
        long accessExpires = this.accessExpiresAt;
        // Each long is folded into an int by XORing its high and low halves. 4294967298 (2^32 + 2)
        // gives 1 ^ 2 = 3, so expiries that differ only in their high bits still change the hash.
        int i = (result + ((int) (accessExpires ^ (accessExpires >>> 32)))) * 31;
        long refreshExpires = this.refreshExpiresAt;
        return this.user.hashCode() + ((i + ((int) (refreshExpires ^ (refreshExpires >>> 32)))) * 31);
    }

    @Override
    public final String toString() {
        return "OwwAuthSession(accessToken=" + this.accessToken + ", refreshToken=" + this.refreshToken + ", sessionId=" + this.sessionId + ", accessExpiresAtEpochSeconds=" + this.accessExpiresAt + ", refreshExpiresAtEpochSeconds=" + this.refreshExpiresAt + ", user=" + this.user + ")";
    }
}
