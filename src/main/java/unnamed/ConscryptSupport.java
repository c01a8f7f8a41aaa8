/*
 * Accepts Conscrypt 2.1 or newer: a major version above 2 passes, major 2 needs minor 1 or more,
 * and a missing version fails.
 */
package unnamed;

import org.conscrypt.Conscrypt;

/**
 * Conscrypt is used from version 2.1.0 on.
 */
public final class ConscryptSupport {
    public static boolean isVersionSupported() {
        Conscrypt.Version version = Conscrypt.version();
        if (version == null) {
            return false;
        }
        return version.major() != 2 ? version.major() > 2 : version.minor() >= 1;
    }
}
