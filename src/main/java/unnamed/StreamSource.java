package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Source for one stream's received bytes. Reads drain readBuffer in chunks of at most 8192 bytes.
 */
public final class StreamSource implements Source {
    public final StreamState stream;
    public final Buffer receiveBuffer;
    public final Buffer readBuffer;
    public final long limit;
    public boolean finished;
    public boolean closed;
    public StreamSource(StreamState streamState, long limit, boolean finished) {
        this.stream = streamState;
        this.limit = limit;
        this.finished = finished;
        this.receiveBuffer = new Buffer();
        this.readBuffer = new Buffer();
    }

    @Override
    public final long read(Buffer sink, long byteCount) {
        try {
            while (true) {
                StreamState stream = this.stream;
                IOException error;
                boolean waited;
                long bytesRead;
                // All stream state is read under the stream's monitor, and wait() releases it.
                synchronized (stream) {
                    stream.timeout.enter();
                    try {
                        int errorCode;
                        synchronized (stream) {
                            errorCode = stream.errorCode;
                        }
                        error = null;
                        // An error is reported only if the stream has not finished. Bytes still
                        // buffered are returned before the error is thrown.
                        if (errorCode != 0 && !finished) {
                            error = stream.errorException;
                            if (error == null) {
                                int currentErrorCode;
                                synchronized (stream) {
                                    currentErrorCode = stream.errorCode;
                                }
                                if (currentErrorCode == 0) {
                                    throw null;
                                }
                                error = new StreamResetException(currentErrorCode);
                            }
                        }
                        if (this.closed) {
                            throw new IOException("stream closed");
                        }
                        Buffer readBuffer = this.readBuffer;
                        long available = readBuffer.size;
                        waited = false;
                        if (available > 0L) {
                            bytesRead = readBuffer.read(sink, Math.min(8192L, available));
                            // readBytesTotal counts every byte handed out, and the difference is
                            // what has not yet been returned as window credit. With a 65535-byte
                            // initial window, an update is sent after 32767 bytes.
                            long unacknowledged = (stream.readBytesTotal += bytesRead) - stream.readBytesAcknowledged;
                            // Send a window update once half of the initial window has been consumed.
                            if (error == null && unacknowledged >= stream.connection.localSettings.initialWindowSize() / 2) {
                                stream.connection.writeWindowUpdateLater(stream.id, unacknowledged);
                                stream.readBytesAcknowledged = stream.readBytesTotal;
                            }
                        } else {
                            if (!finished && error == null) {
                                try {
                                    // After waking, the loop starts over, so errors and closed are
                                    // checked again.
                                    stream.wait();
                                    waited = true;
                                } catch (InterruptedException interrupted) {
                                    // Restores the interrupt flag before converting it to
                                    // InterruptedIOException.
                                    Thread.currentThread().interrupt();
                                    throw new InterruptedIOException();
                                }
                            }
                            bytesRead = -1L;
                        }
                    } catch (Throwable throwable) {
                        // The timeout is exited on both the normal and the failing path.
                        stream.timeout.exitAndThrowIfTimedOut();
                        throw throwable;
                    }
                    stream.timeout.exitAndThrowIfTimedOut();
                }
                if (waited) {
                    continue;
                }
                if (bytesRead != -1L) {
                    return bytesRead;
                }
                if (error != null) {
                    throw error;
                }
                return -1L;
            }
        } catch (Throwable throwable) {
            // Checked exceptions propagate unwrapped.
            throw rethrow(throwable);
        }
    }

    @Override
    public final Timeout timeout() {
        return stream.timeout;
    }

    /**
     * Marks the source closed, discards unread bytes and wakes waiting readers. The discarded
     * count is credited back to the connection so flow control stays balanced.
     */
    @Override
    public final void close() {
        StreamState stateStream = this.stream;
        long bufSize;
        synchronized (stateStream) {
            this.closed = true;
            Buffer buf = this.readBuffer;
            bufSize = buf.size;
            buf.skip(bufSize);
            stateStream.notifyAll();
        }

        if (bufSize > 0L) {
            byte[] emptyBytes = CertificateUtils.EMPTY_BYTE_ARRAY;
            stream.connection.releaseConnectionBytes(bufSize);
        }

        this.stream.cleanup();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
