/*
 * Reads an HTTP/2 header block that spans CONTINUATION frames as one byte stream. Each read serves
 * bytes from the current frame until its payload is used up. It then skips that frame's padding,
 * parses the next 9-byte frame header and checks that the frame is a CONTINUATION on the same
 * stream. The stream ends once a frame carrying END_HEADERS has been fully consumed.
 */
package unnamed;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ContinuationSource implements Source {
  public final ByteSource source;

  public int length;
  public int flags;
  public int streamId;

  public int padding;

  /**
   * Payload bytes left in the current frame; zero triggers reading the next frame header.
   */
  public int remaining;

  public ContinuationSource(ByteSource source) {
    this.source = source;
  }

  @Override
  public Timeout timeout() {
    return source.timeout();
  }

  @Override
  public long read(Buffer sink, long byteCount) throws IOException {
    for (;;) {
      if (remaining == 0) {
        source.skip(padding);
        padding = 0;
        // 0x4: END_HEADERS flag
        if ((flags & 4) != 0) {
          return -1;
        }
        int previousStreamId = streamId;

        length = remaining = IoUtils.readMedium(source);
        int type = source.readByte() & 0xff;
        flags = source.readByte() & 0xff;
        Logger logger = FrameLogging.LOGGER;
        if (logger.isLoggable(Level.FINE)) logger.fine(FrameFormat.frameLog(streamId, length, type, flags, true));
        // The top bit of the stream id is reserved, so it is masked off.
        streamId = source.readInt() & 0x7fffffff;
        // 0x9: CONTINUATION frame type
        if (type != 9) {
          throw new IOException(type + " != TYPE_CONTINUATION");
        }
        // A CONTINUATION frame must belong to the same stream as the frames before it; otherwise
        // the failure is raised through Failures.
        if (streamId != previousStreamId) {
          Failures.throwAsIoException("TYPE_CONTINUATION streamId changed");
          return 0L;
        }
        continue;
      }

      // Reads at most byteCount bytes, and never past the end of the current frame's payload.
      long read = source.read(sink, Math.min(byteCount, remaining));
      if (read == -1) return -1;

      remaining -= read;
      return read;
    }
  }

  @Override
  public void close() {
  }
}
