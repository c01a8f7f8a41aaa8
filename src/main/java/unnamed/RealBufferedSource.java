/*
 * Wraps a raw Source with an in-memory Buffer. Typed reads first call require, which keeps asking
 * the source for 8192 bytes until the buffer holds enough, and then decode from the buffer. Bulk
 * reads take only what is buffered, filling the buffer once from the source when it is empty.
 * close releases the source and drops any buffered bytes.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Buffers a source: every read first pulls enough bytes from the source into buffer. I/O errors
 * of the source pass through undeclared.
 */
public final class RealBufferedSource implements ByteSource {
    public final Buffer buffer;
    public final Source source;
    public boolean closed;

    public RealBufferedSource(Source source) {
        this.source = source;
        this.buffer = new Buffer();
    }

    /**
     * Returns whether byteCount bytes are buffered, reading from the source as needed.
     */
    public boolean request(long byteCount) {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        try {
            // A source may return fewer bytes than asked for, which just means another pass of the
            // loop.
            while (buffer.size < byteCount) {
                // If the stream ends before byteCount bytes are in, false is returned and the
                // bytes that did arrive stay buffered.
                if (source.read(buffer, 8192L) == -1L) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            throw Timeout.<RuntimeException>sneaky(e);
        }
    }

    @Override
    public void require(long byteCount) throws EOFException {
        if (!request(byteCount)) {
            throw new EOFException();
        }
    }

    public boolean exhausted() {
        // True only when nothing is buffered and the source has no further byte. This may block
        // while it tries to read one.
        return buffer.exhausted() && !request(1L);
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        // The source is read only when the buffer is empty, so the result can be shorter than
        // byteCount even before the end of the stream.
        if (buffer.size == 0L && source.read(buffer, 8192L) == -1L) {
            return -1L;
        }
        return buffer.read(sink, Math.min(byteCount, buffer.size));
    }

    @Override
    public int read(ByteBuffer sink) throws IOException {
        if (buffer.size == 0L && source.read(buffer, 8192L) == -1L) {
            return -1;
        }
        return buffer.read(sink);
    }

    @Override
    public byte readByte() throws EOFException {
        require(1L);
        return buffer.readByte();
    }

    @Override
    public short readShort() throws EOFException {
        require(2L);
        return buffer.readShort();
    }

    @Override
    public int readInt() throws EOFException {
        require(4L);
        return buffer.readInt();
    }

    @Override
    public long readLong() throws EOFException {
        require(8L);
        return buffer.readLong();
    }

    @Override
    public long readDecimalLong() throws EOFException {
        // At least one byte must be there, or EOFException is thrown.
        require(1L);
        long pos = 0L;
        // Scans ahead so the whole number is buffered, a leading '-' and then digits, before
        // buffer.readDecimalLong parses it. For "-42x" it buffers four bytes and stops at 'x'.
        while (request(pos + 1L)) {
            byte b = buffer.getByte(pos);
            if ((b < '0' || b > '9') && (pos != 0L || b != '-')) {
                break;
            }
            pos++;
        }
        return buffer.readDecimalLong();
    }

    @Override
    public ByteString readByteString(long byteCount) throws EOFException {
        require(byteCount);
        return buffer.readByteString(byteCount);
    }

    @Override
    public void readFully(byte[] sink) throws EOFException {
        require(sink.length);
        buffer.readFully(sink);
    }

    @Override
    public void readFully(Buffer sink, long byteCount) throws EOFException {
        require(byteCount);
        buffer.readFully(sink, byteCount);
    }

    @Override
    public String readUtf8Line() throws EOFException {
        long newline;
        while ((newline = buffer.indexOf((byte) '\n', 0L)) == -1L) {
            // Asking for one byte more than is buffered forces a further read from the source on
            // each pass.
            if (!request(buffer.size + 1L)) {
                // Without a newline before the end of the stream, the remaining bytes form the
                // last line. An empty buffer gives null.
                return buffer.size != 0L ? buffer.readUtf8() : null;
            }
        }
        return BufferUtil.readLine(buffer, newline);
    }

    @Override
    public String readUtf8LineStrict(long limit) throws EOFException {
        // Stops filling once the buffer is past limit with no newline and leaves
        // buffer.readUtf8LineStrict to judge the line.
        while (buffer.indexOf((byte) '\n', 0L) == -1L && buffer.size <= limit) {
            if (!request(buffer.size + 1L)) {
                break;
            }
        }
        return buffer.readUtf8LineStrict(limit);
    }

    @Override
    public void skip(long byteCount) throws EOFException {
        // Skips in buffered chunks and refills only when the buffer is empty. Running out before
        // byteCount bytes throws EOFException after skipping what was there.
        while (byteCount > 0L) {
            if (buffer.size == 0L && !request(1L)) {
                throw new EOFException();
            }
            long toSkip = Math.min(byteCount, buffer.size);
            buffer.skip(toSkip);
            byteCount -= toSkip;
        }
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }

    @Override
    public void close() throws IOException {
        // Closing twice does nothing the second time.
        if (closed) {
            return;
        }
        closed = true;
        source.close();
        buffer.clear();
    }
}
