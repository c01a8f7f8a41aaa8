/*
 * Holds bytes in a circular, doubly linked ring of segments that are taken from and recycled to
 * SegmentPool, each holding up to 8192 bytes. Writes append at head.prev, the tail, through
 * writableSegment. Reads consume from head by advancing its pos and recycle it once pos reaches
 * limit. size totals the readable bytes across all segments and is what the bounds checks test.
 * The multi-byte readers are big-endian and built on readByte, while the line readers find '\n'
 * with indexOf and hand its index to BufferUtil.
 */
package unnamed;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * In-memory byte queue kept in a circular list of segments; bytes are written at the tail and read
 * from the head.
 */
public final class Buffer implements ByteSource {
    public Segment head;
    public long size;

    public Segment writableSegment(int minimumCapacity) {
        // A caller may ask for at most one full segment of free space.
        if (minimumCapacity < 1 || minimumCapacity > 8192) {
            throw new IllegalArgumentException("unexpected capacity");
        }
        // An empty buffer gets a fresh segment linked to itself, forming a one-node ring.
        if (head == null) {
            Segment result = SegmentPool.take();
            head = result;
            result.prev = result;
            result.next = result;
            return result;
        }
        Segment tail = head.prev;
        // A new tail is appended when the current one lacks room or when this buffer does not own
        // its data array.
        if (tail.limit + minimumCapacity > 8192 || !tail.owner) {
            Segment result = SegmentPool.take();
            tail.push(result);
            tail = result;
        }
        return tail;
    }

    public boolean exhausted() {
        return size == 0L;
    }

    public byte getByte(long pos) {
        if (pos < 0L || pos >= size) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + pos);
        }
        Segment s = head;
        // Walks the segments, subtracting each one's readable count. With 100 and 50 readable
        // bytes, pos 120 reads offset 20 of the second segment.
        while (pos >= s.limit - s.pos) {
            pos -= s.limit - s.pos;
            s = s.next;
        }
        return s.data[(int) (s.pos + pos)];
    }

    /**
     * Returns the index of the first b at or after fromIndex, or -1.
     */
    public long indexOf(byte b, long fromIndex) {
        long offset = 0L;
        Segment s = head;
        // The offset < size test is needed as well as the null check, because the ring links back
        // to head.
        while (s != null && offset < size) {
            int count = s.limit - s.pos;
            if (fromIndex < offset + count) {
                // Scanning starts at the position of fromIndex inside the segment that holds it.
                for (int i = (int) Math.max(0L, fromIndex - offset); i < count; i++) {
                    if (s.data[s.pos + i] == b) {
                        return offset + i;
                    }
                }
            }
            offset += count;
            s = s.next;
        }
        return -1L;
    }

    @Override
    public byte readByte() throws EOFException {
        if (size == 0L) {
            throw new EOFException();
        }
        Segment s = head;
        byte b = s.data[s.pos++];
        size--;
        // A drained head is replaced by what pop returns and goes back to the pool.
        if (s.pos == s.limit) {
            head = s.pop();
            SegmentPool.recycle(s);
        }
        return b;
    }

    @Override
    public short readShort() throws EOFException {
        require(2L);
        // Reads big-endian: bytes 0x12 then 0x34 give 0x1234.
        return (short) (((readByte() & 0xff) << 8) | (readByte() & 0xff));
    }

    @Override
    public int readInt() throws EOFException {
        require(4L);
        return ((readByte() & 0xff) << 24) | ((readByte() & 0xff) << 16) | ((readByte() & 0xff) << 8) | (readByte() & 0xff);
    }

    @Override
    public long readLong() throws EOFException {
        require(8L);
        // Masking each int keeps the low word from sign-extending over the high word.
        return ((readInt() & 0xffffffffL) << 32) | (readInt() & 0xffffffffL);
    }

    /**
     * Reads an optional '-' and at least one digit, up to the first non-digit.
     */
    @Override
    public long readDecimalLong() throws EOFException {
        require(1L);
        // Peeks with getByte(0) so the first non-digit stays unread.
        boolean negative = getByte(0L) == '-';
        if (negative) {
            skip(1L);
        }
        long value = 0L;
        int digits = 0;
        while (size > 0L) {
            byte b = getByte(0L);
            if (b < '0' || b > '9') {
                break;
            }
            value = value * 10 + (b - '0');
            skip(1L);
            digits++;
        }
        // A lone '-' throws here after the sign has already been consumed. By contrast, "-12x"
        // returns -12 and leaves "x" in the buffer.
        if (digits == 0) {
            throw new NumberFormatException("Expected a digit");
        }
        return negative ? -value : value;
    }

    @Override
    public void readFully(byte[] sink) throws EOFException {
        ByteBuffer target = ByteBuffer.wrap(sink);
        while (target.hasRemaining()) {
            // Each read moves at most one segment's bytes, so the loop repeats until the array is
            // full.
            if (read(target) == -1) {
                throw new EOFException();
            }
        }
    }

    @Override
    public void readFully(Buffer sink, long byteCount) throws EOFException {
        // A short buffer throws EOFException before any byte is moved.
        require(byteCount);
        sink.write(this, byteCount);
    }

    public byte[] readByteArray(long byteCount) throws EOFException {
        // The result must fit in one array, so the count must fit an int.
        if (byteCount < 0L || byteCount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("byteCount: " + byteCount);
        }
        require(byteCount);
        byte[] result = new byte[(int) byteCount];
        readFully(result);
        return result;
    }

    @Override
    public ByteString readByteString(long byteCount) throws EOFException {
        return new ByteString(readByteArray(byteCount));
    }

    public String readString(long byteCount, Charset charset) {
        try {
            return new String(readByteArray(byteCount), charset);
        } catch (EOFException e) {
            // Missing bytes surface as IllegalArgumentException, because this method declares no
            // checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    public String readUtf8() {
        // Consumes and decodes everything that is buffered.
        return readString(size, StandardCharsets.UTF_8);
    }

    @Override
    public String readUtf8Line() throws EOFException {
        long newline = indexOf((byte) '\n', 0L);
        if (newline != -1L) {
            return BufferUtil.readLine(this, newline);
        }
        // Without a newline, the remaining bytes form the last line, and an empty buffer returns
        // null.
        return size != 0L ? readUtf8() : null;
    }

    /**
     * Reads one line of at most limit bytes; a line without its end within the limit throws.
     */
    @Override
    public String readUtf8LineStrict(long limit) throws EOFException {
        long newline = indexOf((byte) '\n', 0L);
        // A newline sitting exactly at index limit is still accepted, so the line body may be
        // limit bytes long.
        if (newline == -1L || newline > limit) {
            throw new EOFException("\\n not found: limit=" + Math.min(size, limit));
        }
        return BufferUtil.readLine(this, newline);
    }

    @Override
    public void require(long byteCount) throws EOFException {
        if (size < byteCount) {
            throw new EOFException();
        }
    }

    /**
     * Throws EOFException, undeclared, when fewer bytes are buffered.
     */
    @Override
    public void skip(long byteCount) {
        while (byteCount > 0L) {
            Segment s = head;
            if (s == null) {
                throw Timeout.<RuntimeException>sneaky(new EOFException());
            }
            // Each chunk is subtracted as it is skipped, so bytes already skipped stay consumed if
            // the EOFException is thrown.
            int toSkip = (int) Math.min(byteCount, s.limit - s.pos);
            size -= toSkip;
            byteCount -= toSkip;
            s.pos += toSkip;
            if (s.pos == s.limit) {
                head = s.pop();
                SegmentPool.recycle(s);
            }
        }
    }

    public void clear() {
        skip(size);
    }

    public Buffer write(byte[] source, int offset, int byteCount) {
        int end = offset + byteCount;
        while (offset < end) {
            Segment tail = writableSegment(1);
            // Fills the tail's remaining room; writableSegment then supplies a new segment for the
            // rest.
            int toCopy = Math.min(end - offset, 8192 - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            offset += toCopy;
            tail.limit += toCopy;
        }
        // size is raised once, after all chunks are copied.
        size += byteCount;
        return this;
    }

    public Buffer write(byte[] source) {
        return write(source, 0, source.length);
    }

    public Buffer write(ByteString byteString) {
        return write(byteString.data, 0, byteString.data.length);
    }

    /**
     * Moves byteCount bytes from the head of source to the tail of this buffer.
     */
    public void write(Buffer source, long byteCount) {
        if (byteCount > source.size) {
            throw new IllegalArgumentException("byteCount > size");
        }
        while (byteCount > 0L) {
            Segment s = source.head;
            // Copies the head segment's bytes into this buffer and then skips them in source, so
            // each round either drains one source segment or finishes the move.
            int toMove = (int) Math.min(byteCount, s.limit - s.pos);
            write(s.data, s.pos, toMove);
            source.skip(toMove);
            byteCount -= toMove;
        }
    }

    public Buffer write(int b) {
        return writeByte(b);
    }

    public Buffer writeByte(int b) {
        Segment tail = writableSegment(1);
        tail.data[tail.limit++] = (byte) b;
        size++;
        return this;
    }

    public Buffer writeShort(int s) {
        // Writes the high byte first; writeByte keeps only the low eight bits of its int.
        return writeByte(s >>> 8).writeByte(s);
    }

    public Buffer writeUtf8(String string) {
        return write(string.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        if (byteCount < 0L) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        // Returns -1 to signal an empty buffer, as distinct from zero bytes read.
        if (size == 0L) {
            return -1L;
        }
        // Moves only what is available: asking for 100 bytes with 30 buffered moves 30.
        long result = Math.min(byteCount, size);
        sink.write(this, result);
        return result;
    }

    @Override
    public int read(ByteBuffer sink) {
        Segment s = head;
        if (s == null) {
            return -1;
        }
        // Copies from the head segment only, limited by the space left in the sink.
        int toCopy = Math.min(sink.remaining(), s.limit - s.pos);
        sink.put(s.data, s.pos, toCopy);
        s.pos += toCopy;
        size -= toCopy;
        if (s.pos == s.limit) {
            head = s.pop();
            SegmentPool.recycle(s);
        }
        return toCopy;
    }

    @Override
    public Timeout timeout() {
        // Reads and writes in memory have no deadline.
        return Timeout.UNSET;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    /**
     * A buffer holds no resource, so closing it changes nothing.
     */
    @Override
    public void close() {
    }
}
