package unnamed;

import java.io.Closeable;

/**
 * Pairs a byte source with an offset; closing it closes the source quietly.
 */
public final class SourceHandle implements Closeable {

    public final int kind;
    public final long offset;
    public final ByteSource source;

    public SourceHandle(long offset, ByteSource source, int kind) {
        this.kind = kind;
        this.offset = offset;
        this.source = source;
    }

    /**
     * Both kinds return the same offset.
     */
    public long getOffset() {
        switch (kind) {
            case 0:
                return offset;
            default:
                return offset;
        }
    }

    /**
     * kind 0 expects a RealBufferedSource, other kinds a Buffer; any other source throws
     * ClassCastException.
     */
    public ByteSource getSource() {
        switch (kind) {
            case 0:
                return (RealBufferedSource) source;
            default:
                return (Buffer) source;
        }
    }

    @Override
    public void close() {
        // Closes whichever source getSource returns.
        IoUtils.closeQuietly(this.getSource());
    }

}
