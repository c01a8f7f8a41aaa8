/*
 * Holds one java.util.logging logger, named after this class.
 */
package unnamed;

import java.util.logging.Logger;

public final class Logging {
    public static final Logger LOGGER = Logger.getLogger(Logging.class.getName());
}
