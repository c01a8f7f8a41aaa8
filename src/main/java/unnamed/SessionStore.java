package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored login session, kept as AuthSession.toJson() in one preferences file that every
 * instance shares. In the HTTP client (kind constructor) it only stands for the connection pool
 * and the proxy authenticator and holds nothing.
 */
public final class SessionStore {
    public static final Object LOCK = new Object();
    public final SharedPreferences prefs;
    public final int kind;

    public SessionStore(Context context) {
        this.prefs = context.getSharedPreferences("oww-auth", Context.MODE_PRIVATE);
        this.kind = 0;
    }

    public SessionStore(int kind) {
        this.prefs = null;
        this.kind = kind;
    }

    /** The stored session, or null when none is stored or it cannot be read. */
    public AuthSession currentSession() {
        synchronized (LOCK) {
            String text = prefs.getString("session", null);
            if (text == null) {
                return null;
            }
            try {
                return fromJson(new JSONObject(text));
            } catch (JSONException e) {
                return null;
            }
        }
    }

    public String getToken() {
        AuthSession session = currentSession();
        return session != null ? session.accessToken : null;
    }

    public void save(AuthSession session) throws JSONException {
        synchronized (LOCK) {
            prefs.edit().putString("session", session.toJson().toString()).commit();
        }
    }

    /** Stores next only while prev is still the stored session. */
    public boolean replace(AuthSession prev, AuthSession next) throws JSONException {
        synchronized (LOCK) {
            if (!prev.equals(currentSession())) {
                return false;
            }
            save(next);
            return true;
        }
    }

    /** Stores the new profile only while session is still the stored one. */
    public void updateUser(AuthSession session, OwwUserProfile user) throws JSONException {
        synchronized (LOCK) {
            if (session.equals(currentSession())) {
                save(new AuthSession(session.accessToken, session.refreshToken, session.sessionId, session.accessExpiresAt, session.refreshExpiresAt, user));
            }
        }
    }

    /** Removes the stored session only while it is still session. */
    public void discard(AuthSession session) {
        synchronized (LOCK) {
            if (session.equals(currentSession())) {
                clear();
            }
        }
    }

    public void clear() {
        synchronized (LOCK) {
            prefs.edit().remove("session").commit();
        }
    }

    public static AuthSession fromJson(JSONObject json) throws JSONException {
        return new AuthSession(json.getString("access_token"), json.getString("refresh_token"), json.optString("session_id"),
                json.optLong("access_expires_at"), json.optLong("refresh_expires_at"), Utils.parseUser(json.getJSONObject("user")));
    }
}
