/*
 * Decompresses deflate data from a buffered source into a sink buffer. read calls inflateInto
 * repeatedly until bytes come out or the stream ends; it throws EOFException if the source runs
 * dry first. inflateInto feeds the source's head segment to the inflater, inflates into the sink's
 * tail segment, and skips the source bytes the inflater used. close ends the inflater and closes
 * the source, and does nothing on later calls.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class InflaterSource implements Source {
    public final Inflater inflater;
    public final RealBufferedSource source;
    /**
     * Bytes handed to the inflater through setInput that have not yet been skipped from the
     * source.
     */
    public int inputBytesPending;
    public boolean closed;

    public InflaterSource(RealBufferedSource source, Inflater inflater) {
        this.source = source;
        this.inflater = inflater;
    }

    @Override
    public final Timeout timeout() {
        return source.source.timeout();
    }

    @Override
    public final long read(Buffer sink, long byteCount) {
        try {
            long inflated;
            do {
                // Each attempt asks for at most byteCount bytes; callers may get fewer.
                inflated = inflateInto(sink, byteCount);
                if (inflated > 0L) {
                    return inflated;
                }
                // A finished stream, or one that needs a preset dictionary, is reported as end of
                // input with -1.
                if (inflater.finished() || inflater.needsDictionary()) {
                    return -1L;
                }
            } while (!source.exhausted());

            throw new EOFException("source exhausted prematurely");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void close() throws IOException {
        if (closed) {
            return;
        }
        inflater.end();
        closed = true;
        source.close();
    }

    public final long inflateInto(Buffer sink, long byteCount) throws IOException {
        if (byteCount < 0L) {
            Failures.throwLongArgumentError("byteCount < 0: ", byteCount);
            return 0L;
        }
        if (closed) {
            Failures.throwStateMessage("closed");
            return 0L;
        }
        if (byteCount == 0L) {
            return 0L;
        }

        int produced;

        try {
            Segment tail = sink.writableSegment(1);
            // Caps output at both byteCount and the free room in the tail segment; for example,
            // limit 8000 with byteCount 1000 gives 192.
            int maxWrite = (int) Math.min(byteCount, 8192 - tail.limit);

            if (!inflater.needsInput() || source.exhausted()) {
                produced = tail.limit;
            } else {
                // Hand the unread bytes of the source's head segment to the inflater.
                Segment head = source.buffer.head;
                head.getClass();
                int limit = head.limit;
                int pos = head.pos;
                inputBytesPending = limit - pos;
                inflater.setInput(head.data, pos, inputBytesPending);
                produced = tail.limit;
            }

            int bytesWritten = inflater.inflate(tail.data, produced, maxWrite);

            if (inputBytesPending != 0) {
                // getRemaining counts input the inflater left unused; for example, 500 pending
                // with 120 remaining skips 380 bytes from the source.
                int consumed = inputBytesPending - inflater.getRemaining();
                inputBytesPending -= consumed;
                source.skip(consumed);
            }

            if (bytesWritten > 0) {
                tail.limit += bytesWritten;
                long newSize = sink.size + bytesWritten;
                sink.size = newSize;
                return bytesWritten;
            }

            // If nothing was written and the tail segment is empty, it is unlinked and returned to
            // the pool, so the sink keeps no empty segment.
            if (tail.pos == tail.limit) {
                sink.head = tail.pop();
                SegmentPool.recycle(tail);
            }

            return 0L;

        } catch (DataFormatException e) {
            throw new IOException(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
