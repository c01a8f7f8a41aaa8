/*
 * Holds one account's profile fields and compares, hashes and prints them field by field.
 */
package unnamed;

/**
 * Immutable account profile; equals and hashCode cover every field.
 */
public final class OwwUserProfile {
    public final long userId;
    public final String username;
    public final String displayName;
    public final String avatarUrl;
    public final String emailMasked;
    public final boolean emailVerified;

    public OwwUserProfile(long userId, String username, String displayName, String avatarUrl, String emailMasked, boolean emailVerified) {
        this.userId = userId;
        this.username = username;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.emailMasked = emailMasked;
        this.emailVerified = emailVerified;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OwwUserProfile)) return false;
        OwwUserProfile other = (OwwUserProfile) obj;
        // userId and emailVerified are compared as primitives. The string fields use
        // Objects.equals, so two null fields count as equal.
        return userId == other.userId && java.util.Objects.equals(username, other.username) && java.util.Objects.equals(displayName, other.displayName)
                && java.util.Objects.equals(avatarUrl, other.avatarUrl) && java.util.Objects.equals(emailMasked, other.emailMasked) && emailVerified == other.emailVerified;
    }

    @Override
    public final int hashCode() {
        // Objects.hash boxes the long and the boolean and hashes the same six fields that equals
        // compares, so equal profiles get equal hashes.
        return java.util.Objects.hash(userId, username, displayName, avatarUrl, emailMasked, emailVerified);
    }

    @Override
    public final String toString() {
        // Prints every field as stored, emailMasked included.
        return "OwwUserProfile(userId=" + userId + ", username=" + username + ", displayName=" + displayName + ", avatarUrl=" + avatarUrl + ", emailMasked=" + emailMasked + ", emailVerified=" + emailVerified + ")";
    }
}
