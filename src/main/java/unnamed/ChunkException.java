package unnamed;

import java.io.IOException;

/**
 * A segment the server answered in a way segmented download cannot use; the download falls back to
 * a single stream.
 */
public final class ChunkException extends IOException {
    public ChunkException(String message) {
        super(message);
    }
}
