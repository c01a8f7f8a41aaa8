/*
 * Holds one java.util.logging logger, named after this class.
 */
package unnamed;

import java.util.logging.Logger;

public final class LogHolder {
    public static final Logger logger = Logger.getLogger(LogHolder.class.getName());
}
