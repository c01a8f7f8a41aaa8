/*
 * Interns TLS cipher suites so each name maps to one shared instance. forJavaName looks a name up
 * in a shared map, then under its alias with the other prefix, and only then creates a new suite.
 * Each name it has seen is stored, so both aliases end up on the same object. The lookup is
 * synchronized on Companion, guarding the shared map.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A TLS cipher suite by its Java name. One instance exists per name; the TLS_ and SSL_ prefixes
 * name the same suite.
 */
public final class CipherSuite {
    public final String javaName;

    public CipherSuite(String javaName) {
        this.javaName = javaName;
    }

    @Override
    public String toString() {
        return javaName;
    }

    public static final class Companion {
        public static final Map<String, CipherSuite> INSTANCES = new LinkedHashMap<>();

        public static synchronized CipherSuite forJavaName(String javaName) {
            CipherSuite result = INSTANCES.get(javaName);
            if (result == null) {
                // After "TLS_X" is created, a later "SSL_X" finds it here and is stored as a
                // second key for that instance.
                result = INSTANCES.get(secondaryName(javaName));
                if (result == null) {
                    result = new CipherSuite(javaName);
                }
                INSTANCES.put(javaName, result);
            }
            return result;
        }

        static String secondaryName(String javaName) {
            if (javaName.startsWith("TLS_")) {
                return "SSL_" + javaName.substring(4);
            }
            if (javaName.startsWith("SSL_")) {
                return "TLS_" + javaName.substring(4);
            }
            return javaName;
        }
    }
}
