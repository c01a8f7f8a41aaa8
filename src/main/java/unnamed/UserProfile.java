package unnamed;

/** The profile Utils.parseUser reads from the server's "user" object. */
public final class UserProfile extends OwwUserProfile {
    public UserProfile(long userId, String username, String displayName, String avatarUrl, String emailMasked, boolean emailVerified) {
        super(userId, username, displayName, avatarUrl, emailMasked, emailVerified);
    }
}
