/*
 * Runs a WebSocket after the HTTP upgrade. The constructor draws the handshake key, and
 * initReaderAndWriter attaches the streams, creates the writer task and schedules pings.
 * loopReader parses frames and hands text messages and close events to the listener, while pongs
 * and the close frame go out through writeOnce and pings through writePingFrame. State is guarded
 * by this object's monitor and socket writes by the sink's. The path that first takes the streams
 * under the lock and nulls the field is the one that closes them.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Client side of a WebSocket (RFC 6455). The reader runs on the thread of the upgrade call; frames
 * are written by tasks on this socket's queue: pongs, the close frame and, every ping interval, a
 * ping. The socket fails when a ping is still unanswered at the next one. Compressed frames are
 * not supported.
 */
public final class EventSocket implements StoreSocket {
    public static final List DEFAULT_PROTOCOLS = Collections.singletonList(HttpProtocol.HTTP_1_1);
    public static final long CANCEL_AFTER_CLOSE_MILLIS = 60000L;
    public final CallbackPair listener;
    public final Random random;
    public final long pingIntervalMillis;
    public final String key;
    public final TaskQueue taskQueue;
    public ActiveCall call;
    public String name;
    public RealConnection streams;
    public WebSocketTask writerTask;
    /**
     * Ping payloads waiting to be echoed as pongs, in arrival order.
     */
    public final ArrayDeque pongQueue = new ArrayDeque();
    public boolean enqueuedClose;
    public boolean closeSent;
    public int closeCode;
    public String closeReason;
    /**
     * Stays -1 until the peer's close frame is read; loopReader runs while it does.
     */
    public int receivedCloseCode = -1;
    public String receivedCloseReason;
    public boolean failed;
    public int sentPingCount;
    /**
     * True from each ping sent until any pong arrives; if it is still true at the next ping, the
     * socket fails.
     */
    public boolean awaitingPong;

    public EventSocket(TaskRunner taskRunner, HttpRequest originalRequest, CallbackPair listener, Random random, long pingIntervalMillis, long minimumDeflateSize) {
        if (!"GET".equals(originalRequest.method)) {
            throw new IllegalArgumentException("Request must be GET: " + originalRequest.method);
        }
        this.listener = listener;
        this.random = random;
        this.pingIntervalMillis = pingIntervalMillis;
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        // Base64 of 16 random bytes gives the 24-character handshake key RFC 6455 asks for.
        this.key = new ByteString(nonce).base64();
        this.taskQueue = taskRunner.newQueue();
    }

    public void initReaderAndWriter(String name, RealConnection streams) {
        synchronized (this) {
            this.name = name;
            this.streams = streams;
            this.writerTask = new WebSocketTask(this);
            if (pingIntervalMillis != 0L) {
                // The interval is multiplied by 1,000,000 into nanoseconds; an interval of 0
                // disables pings.
                taskQueue.schedule(new PingTask(this, name + " ping"), pingIntervalMillis * 1000000L);
            }
            // Pongs or a close requested before the streams existed were not written, since
            // runWriter did nothing while writerTask was null, so the writer starts now.
            if (!pongQueue.isEmpty() || enqueuedClose) {
                runWriter();
            }
        }
    }

    /**
     * Reads frames until the peer's close frame arrives.
     */
    public void loopReader() throws IOException {
        while (receivedCloseCode == -1) {
            processNextFrame();
        }
    }

    public void processNextFrame() throws IOException {
        RealBufferedSource source = streams.source;
        // Byte 0 holds FIN (0x80), three reserved bits (0x70) and the opcode; 0x81 is a final text
        // frame and 0x89 a ping.
        int b0 = source.readByte() & 0xff;
        int opcode = b0 & 0x0f;
        boolean isFinalFrame = (b0 & 0x80) != 0;
        boolean isControlFrame = (b0 & 0x08) != 0;
        if (isControlFrame && !isFinalFrame) {
            throw new ProtocolException("Control frames must be final.");
        }
        // No extension is negotiated, so every reserved bit must be clear.
        if ((b0 & 0x40) != 0) {
            throw new ProtocolException("Unexpected rsv1 flag");
        }
        if ((b0 & 0x20) != 0) {
            throw new ProtocolException("Unexpected rsv2 flag");
        }
        if ((b0 & 0x10) != 0) {
            throw new ProtocolException("Unexpected rsv3 flag");
        }
        long frameLength = readFrameLength(source, isControlFrame);
        if (isControlFrame) {
            readControlFrame(source, opcode, frameLength);
            return;
        }
        // Only text (1) and binary (2) may start a message; a continuation (0) has nothing to
        // continue here.
        if (opcode != 1 && opcode != 2) {
            throw new ProtocolException("Unknown opcode: " + Integer.toHexString(opcode));
        }
        Buffer message = new Buffer();
        while (true) {
            source.readFully(message, frameLength);
            if (isFinalFrame) {
                break;
            }
            // Control frames may arrive between the fragments of a message.
            int next;
            while (true) {
                next = source.readByte() & 0xff;
                if ((next & 0x70) != 0) {
                    throw new ProtocolException("Unexpected rsv flag");
                }
                if ((next & 0x08) == 0) {
                    break;
                }
                if ((next & 0x80) == 0) {
                    throw new ProtocolException("Control frames must be final.");
                }
                readControlFrame(source, next & 0x0f, readFrameLength(source, true));
                // A close frame between fragments ends reading, and the partial message is
                // dropped.
                if (receivedCloseCode != -1) {
                    return;
                }
            }
            if ((next & 0x0f) != 0) {
                throw new ProtocolException("Expected continuation opcode. Got: " + Integer.toHexString(next & 0x0f));
            }
            isFinalFrame = (next & 0x80) != 0;
            frameLength = readFrameLength(source, false);
        }
        // Only text messages reach the listener, decoded as UTF-8; binary ones are consumed
        // without a callback.
        if (opcode == 1) {
            listener.onMessage(this, message.readUtf8());
        }
    }

    /**
     * Server frames must not be masked; control frames carry at most 125 bytes.
     */
    public long readFrameLength(RealBufferedSource source, boolean isControlFrame) throws IOException {
        int b1 = source.readByte() & 0xff;
        if ((b1 & 0x80) != 0) {
            throw new ProtocolException("Server-sent frames must not be masked.");
        }
        // This is a 7-bit length, where 126 means a 16-bit length follows and 127 a 64-bit one;
        // 0x7E then 0x01 0x00 gives 256.
        long frameLength = b1 & 0x7f;
        if (frameLength == 126L) {
            frameLength = source.readShort() & 0xffffL;
        } else if (frameLength == 127L) {
            frameLength = source.readLong();
            if (frameLength < 0L) {
                throw new ProtocolException("Frame length 0x" + Long.toHexString(frameLength) + " > 0x7FFFFFFFFFFFFFFF");
            }
        }
        if (isControlFrame && frameLength > 125L) {
            throw new ProtocolException("Control frame must be less than 125B.");
        }
        return frameLength;
    }

    public void readControlFrame(RealBufferedSource source, int opcode, long frameLength) throws IOException {
        Buffer payload = new Buffer();
        source.readFully(payload, frameLength);
        switch (opcode) {
            case 9:
                onReadPing(payload.readByteString(payload.size));
                break;
            case 10:
                synchronized (this) {
                    awaitingPong = false;
                }
                break;
            case 8: {
                // 1005 is the RFC 6455 code for "no status received", used when the payload is
                // empty.
                int code = 1005;
                String reason = "";
                // A 1-byte payload cannot hold the 2-byte code.
                if (payload.size == 1L) {
                    throw new ProtocolException("Malformed close payload length of 1.");
                }
                if (payload.size != 0L) {
                    code = payload.readShort();
                    reason = payload.readUtf8();
                    String message = closeCodeExceptionMessage(code);
                    if (message != null) {
                        throw new ProtocolException(message);
                    }
                }
                onReadClose(code, reason);
                break;
            }
            default:
                throw new ProtocolException("Unknown control opcode: " + Integer.toHexString(opcode));
        }
    }

    public void onReadPing(ByteString payload) {
        synchronized (this) {
            if (failed || (enqueuedClose && closeSent)) {
                return;
            }
            pongQueue.add(payload);
            runWriter();
        }
    }

    public void onReadClose(int code, String reason) {
        RealConnection toClose = null;
        synchronized (this) {
            if (receivedCloseCode != -1) {
                throw new IllegalStateException("already closed");
            }
            receivedCloseCode = code;
            receivedCloseReason = reason;
            // If our close frame is already out, both sides have closed and the streams are taken
            // here; otherwise writeOnce does this when it sends ours.
            if (enqueuedClose && closeSent) {
                toClose = streams;
                streams = null;
                taskQueue.shutdown();
            }
        }
        try {
            listener.onClosing(this, code, reason);
            if (toClose != null) {
                listener.onClosed(this, code, reason);
            }
        } finally {
            if (toClose != null) {
                IoUtils.closeQuietly(toClose);
            }
        }
    }

    /**
     * Null when the code may be sent in a close frame, else why not.
     */
    public static String closeCodeExceptionMessage(int code) {
        // 999 and 5000 are out of range, 1005 and 2000 are reserved, and 1000 and 3000 are
        // allowed.
        if (code < 1000 || code >= 5000) {
            return "Code must be in range [1000,5000): " + code;
        }
        if ((code >= 1004 && code <= 1006) || (code >= 1015 && code <= 2999)) {
            return "Code " + code + " is reserved and may not be used.";
        }
        return null;
    }

    @Override
    public boolean close(int code, String reason) {
        String message = closeCodeExceptionMessage(code);
        if (message != null) {
            throw new IllegalArgumentException(message);
        }
        // A control payload holds 125 bytes and the code uses 2, leaving 123 UTF-8 bytes for the
        // reason.
        if (reason != null && reason.getBytes(StandardCharsets.UTF_8).length > 123) {
            throw new IllegalArgumentException("reason.size() > 123: " + reason);
        }
        synchronized (this) {
            // Only the first close call's code and reason are kept; later calls, or calls after
            // failure, return false.
            if (failed || enqueuedClose) {
                return false;
            }
            enqueuedClose = true;
            closeCode = code;
            closeReason = reason;
            runWriter();
            return true;
        }
    }

    public void runWriter() {
        if (writerTask != null) {
            taskQueue.schedule(writerTask, 0L);
        }
    }

    /**
     * Writes one pending pong, or else the close frame. Returns false when nothing was written.
     */
    public boolean writeOnce() throws IOException {
        RealConnection connection;
        ByteString pong;
        RealConnection streamsToClose = null;
        int code = 0;
        String reason = null;
        synchronized (this) {
            if (failed || streams == null) {
                return false;
            }
            connection = streams;
            // Each run writes one frame, and pending pongs go before the close frame.
            pong = (ByteString) pongQueue.poll();
            if (pong == null) {
                if (!enqueuedClose || closeSent) {
                    return false;
                }
                closeSent = true;
                code = closeCode;
                reason = closeReason;
                // The peer already closed, so sending ours completes the exchange and releases the
                // streams; otherwise a cancel task is scheduled 60 seconds out.
                if (receivedCloseCode != -1) {
                    streamsToClose = streams;
                    streams = null;
                    taskQueue.shutdown();
                } else {
                    taskQueue.schedule(new WebSocketTask(name + " cancel", this), CANCEL_AFTER_CLOSE_MILLIS * 1000000L);
                }
            }
        }
        try {
            if (pong != null) {
                writeControlFrame(connection, 10, pong);
            } else {
                Buffer payload = new Buffer();
                payload.writeShort(code);
                if (reason != null) {
                    payload.writeUtf8(reason);
                }
                writeControlFrame(connection, 8, payload.readByteString(payload.size));
                if (streamsToClose != null) {
                    listener.onClosed(this, receivedCloseCode, receivedCloseReason);
                }
            }
            return true;
        } finally {
            if (streamsToClose != null) {
                IoUtils.closeQuietly(streamsToClose);
            }
        }
    }

    public void writePingFrame() {
        RealConnection connection;
        int failedPing;
        synchronized (this) {
            if (failed || streams == null) {
                return;
            }
            connection = streams;
            // An unanswered previous ping fails the socket instead of sending another: with three
            // pings sent and the third unanswered, failedPing is 3 and the message reports 2
            // successful.
            failedPing = awaitingPong ? sentPingCount : -1;
            sentPingCount++;
            awaitingPong = true;
        }
        if (failedPing != -1) {
            failWebSocket(new SocketTimeoutException("sent ping but didn't receive pong within " + pingIntervalMillis + "ms (after " + (failedPing - 1) + " successful ping/pongs)"));
            return;
        }
        try {
            writeControlFrame(connection, 9, ByteString.DEFAULT);
        } catch (IOException e) {
            failWebSocket(e);
        }
    }

    /**
     * Client frames are masked with a fresh random key.
     */
    public void writeControlFrame(RealConnection connection, int opcode, ByteString payload) throws IOException {
        byte[] data = payload.data;
        // The frame is 2 header bytes, 4 mask bytes, then the payload; the length fits byte 1
        // because control payloads stay at or below 125.
        byte[] frame = new byte[6 + data.length];
        frame[0] = (byte) (0x80 | opcode);
        frame[1] = (byte) (0x80 | data.length);
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        System.arraycopy(mask, 0, frame, 2, 4);
        for (int i = 0; i < data.length; i++) {
            // Payload byte i is XORed with mask byte i mod 4, so byte 5 uses mask byte 1.
            frame[6 + i] = (byte) (data[i] ^ mask[i % 4]);
        }
        OutputStream sink = connection.sink;
        // Locking the sink keeps frames from different threads from interleaving.
        synchronized (sink) {
            sink.write(frame);
            sink.flush();
        }
    }

    public void failWebSocket(Exception e) {
        RealConnection streamsToCancel;
        synchronized (this) {
            // Only the first failure notifies the listener and closes the streams.
            if (failed) {
                return;
            }
            failed = true;
            streamsToCancel = streams;
            streams = null;
            taskQueue.shutdown();
        }
        try {
            listener.onFailure(this, e);
        } finally {
            // The streams are closed even if the listener throws.
            if (streamsToCancel != null) {
                IoUtils.closeQuietly(streamsToCancel);
            }
        }
    }

    /**
     * The upgrade call failed.
     */
    public void onFailure(IOException e) {
        failWebSocket(e);
    }
}
