package unnamed;

import java.util.logging.Logger;

/**
 * Logger of the HTTP/2 frames read and written.
 */
public final class FrameLogging {
    public static final Logger LOGGER = Logger.getLogger(FrameLogging.class.getName());
}
