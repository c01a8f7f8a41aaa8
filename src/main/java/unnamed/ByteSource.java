/*
 * Contract for a byte source that is both a Source and a NIO ReadableByteChannel, adding typed
 * reads, line reads, skip and require; every method here declares EOFException for input that ends
 * before the request is met.
 */
package unnamed;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;

public interface ByteSource extends Source, ReadableByteChannel {
    public long readDecimalLong() throws EOFException;

    public void readFully(Buffer sink, long byteCount) throws EOFException;

    public String readUtf8Line() throws EOFException;

    public String readUtf8LineStrict(long limit) throws EOFException;

    public void skip(long byteCount) throws EOFException;

    public void require(long byteCount) throws EOFException;

    public int readInt() throws EOFException;

    public ByteString readByteString(long byteCount) throws EOFException;

    public long readLong() throws EOFException;

    public byte readByte() throws EOFException;

    public short readShort() throws EOFException;

    public void readFully(byte[] sink) throws EOFException;
}
