/*
 * Tests the event WebSocket in two ways. First it runs it through MainActivity's connect screen
 * against the test server's socket. Then it runs it on bytes in memory, where server holds the
 * frames a test queues and out collects what the socket writes. await() is the shared wait, and it
 * idles the main looper with a chosen clock step. The in-memory tests build an EventSocket
 * directly, give it to the launched activity, and call its reader and frame methods themselves;
 * streams() clears the shared server and out each time it is called.
 */
package com.cyvevel.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.cyvevel.oww.store.StoreInstallActivity;

import unnamed.ActiveCall;
import unnamed.Buffer;
import unnamed.CallbackPair;
import unnamed.EventSocket;
import unnamed.EventSocketUtil;
import unnamed.Exchange;
import unnamed.ExchangeRecord;
import unnamed.Headers;
import unnamed.HttpProtocol;
import unnamed.HttpRequest;
import unnamed.HttpResponseBuilder;
import unnamed.Action;
import unnamed.RealBufferedSource;
import unnamed.RealConnection;
import unnamed.ResultHandler;
import unnamed.SourceHandle;
import unnamed.TaskRunner;
import unnamed.UrlBuilder;

/** The event WebSocket the connect screen opens, against the stand-in's socket; then its frame rules. */
@RunWith(RobolectricTestRunner.class)
public class EventSocketTest {
    /** Idles the main looper, moving its clock on by step ms each round, until done or ~10 s pass. */
    static void await(long step, BooleanSupplier done) throws InterruptedException {
        // done is checked before each wait, so a condition that already holds returns at once;
        // with step 0 the looper runs only tasks already due and its clock stays still, which the
        // tests rely on to tell socket-driven work from timed work.
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        fail();
    }

    static boolean open(MainActivity activity) {
        // The activity holding an EventSocket is not enough: its streams must be set too.
        return activity.socket instanceof EventSocket && ((EventSocket) activity.socket).streams != null;
    }

    /** Logged in, on the connect screen (手机连接 on home), once its poll has opened the socket. */
    static ActivityController<MainActivity> connectScreen() throws Exception {
        // Consent, the tutorial flag and a login are set up before launch; the tap on 手机连接 comes
        // after the auth check, and the 100 ms step lets the poll's delays pass until the socket
        // opens.
        MainActivityTest.prefs().edit().putString("consent", "2026-10-07").putBoolean("tutorial", true).commit();
        MainActivityTest.logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        MainActivityTest.awaitAuthCheck(activity);
        MainActivityTest.click(activity.getWindow().getDecorView(), "手机连接");
        await(100, () -> open(activity));
        return controller;
    }

    @Test
    public void connectScreenPollOpensTheSocketAtTheSettingsAddress() throws Exception {
        MainActivity activity = connectScreen().get();
        EventSocket event = (EventSocket) activity.socket;
        assertEquals("connect", activity.screen);
        assertEquals("203.0.113.7", event.call.request.url.host);
        assertEquals(new InetSocketAddress("127.0.0.2", 443), event.call.connection.route.socketAddress);
        assertFalse(event.failed);
    }

    @Test
    public void aTextFrameFromThePhoneSideMakesTheWatchPollAtOnce() throws Exception {
        MainActivity activity = connectScreen().get();
        activity.backgroundExecutor.submit(() -> { }).get();
        // The phone side's POST carries the activity's pairingToken, which ties it to this watch's
        // socket.
        HttpURLConnection phone = (HttpURLConnection) new URL("https://www.store.example/owwapp/store/phone.php?t=" + activity.pairingToken + "&app=101").openConnection();
        phone.setRequestMethod("POST");
        assertEquals(200, phone.getResponseCode());
        // The looper's clock stands still, so only the socket's message can start this poll.
        await(0, () -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(StoreInstallActivity.class.getName());
        });
        // Delivering the message does not close the socket.
        assertTrue(open(activity));
    }

    @Test
    public void pauseAndDestroyCloseTheSocketWith1000() throws Exception {
        ActivityController<MainActivity> controller = connectScreen();
        MainActivity activity = controller.get();
        EventSocket paused = (EventSocket) activity.socket;
        // Pause drops the activity's socket at once and closes the old one with 1000 and reason
        // background; resume opens a new one, and destroy closes that with 1000 and reason closed,
        // each echoed back by the server.
        controller.pause();
        assertNull(activity.socket);
        await(0, () -> paused.receivedCloseCode == 1000);
        assertEquals("background", paused.closeReason);
        controller.resume();
        await(100, () -> open(activity));
        EventSocket destroyed = (EventSocket) activity.socket;
        controller.destroy();
        await(0, () -> destroyed.receivedCloseCode == 1000);
        assertEquals(1000, destroyed.closeCode);
        assertEquals("closed", destroyed.closeReason);
    }

    @Test
    public void pingsAreAnsweredAndKeepTheSocketOpen() throws Exception {
        MainActivity activity = connectScreen().get();
        EventSocket event = (EventSocket) activity.socket;
        // Pings go out every 20 000 ms; the loop waits up to 25 s of real time for one ping and
        // its pong, so the answer clears awaitingPong and nothing fails.
        assertEquals(20000, event.pingIntervalMillis);
        for (int i = 0; i < 500 && (event.sentPingCount < 1 || event.awaitingPong); i++) Thread.sleep(50);
        assertEquals(1, event.sentPingCount);
        assertFalse(event.awaitingPong);
        assertFalse(event.failed);
        assertTrue(open(activity));
    }

    // The rules below run a socket on bytes in memory: server is what the server sends, out what the app writes.

    static final Buffer server = new Buffer();
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static int messages;

    /**
     * Every in-memory socket uses this request: a GET to the watch-events path, with no headers
     * and no body.
     */
    static final HttpRequest request = new HttpRequest(new UrlBuilder().parse(null, "https://203.0.113.7/watch-events/t").build(), "GET", new Headers(new String[0]), null, Collections.emptyMap());

    /** A socket that the launched activity holds, as its connect poll would leave it; reading server once open. */
    static EventSocket socket(MainActivity activity, boolean open) {
        // The callback bumps the static messages count for each whole message delivered, so tests
        // can count what the reader assembled.
        EventSocket event = new EventSocket(TaskRunner.INSTANCE, request, new CallbackPair((Action) () -> messages++, new ResultHandler(2, activity)), new Random(), 0, 1024);
        activity.socket = event;
        // initReaderAndWriter gets fresh in-memory streams, so frames queued on server afterwards
        // are read by this socket.
        if (open) event.initReaderAndWriter("test", streams());
        return event;
    }

    static RealConnection streams() {
        // Clearing both buffers keeps bytes from an earlier socket out; the connection reads from
        // server and writes to out over an unconnected Socket.
        server.clear();
        out.reset();
        RealConnection connection = new RealConnection(null);
        connection.socket = new Socket();
        connection.source = new RealBufferedSource(server);
        connection.sink = out;
        return connection;
    }

    static void frame(int b0, byte[] payload) {
        // b0 holds FIN and the opcode; the mask bit stays clear. A length under 126 fits the byte
        // itself, up to 65535 follows 126 as 16 bits, and beyond that follows 127 as 64 bits. For
        // 70000 that is 127, 0, 0, 1, 0x1170, because writeShort keeps the low 16 bits.
        server.writeByte(b0);
        if (payload.length < 126) server.writeByte(payload.length);
        else if (payload.length < 65536) server.writeByte(126).writeShort(payload.length);
        else server.writeByte(127).writeShort(0).writeShort(0).writeShort(payload.length >>> 16).writeShort(payload.length);
        server.write(payload);
    }

    static byte[] close(int code) {
        // Big-endian code, for example 1000 gives 0x03 and 0xE8.
        return new byte[] {(byte) (code >> 8), (byte) code};
    }

    static byte[] unmasked(byte[] frame) {
        // Bytes 2 to 5 of a short client frame are the mask key and the payload starts at 6, so
        // each payload byte is XORed with key byte (i - 6) % 4; this holds only for payloads under
        // 126 bytes.
        for (int i = 6; i < frame.length; i++) frame[i] ^= frame[2 + (i - 6) % 4];
        return frame;
    }

    @Test
    public void theUpgradeNeeds101UpgradeHeadersAndTheKeysAccept() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        // Each of the first three cases breaks one handshake rule: a wrong accept value, status
        // 200, or a Connection header that is not upgrade. The last has the right values in other
        // letter case and must succeed, so those header values are compared ignoring case.
        String[][] cases = {{"101", "Upgrade", "websocket", "wrong"}, {"200", "Upgrade", "websocket", null}, {"101", "keep-alive", "websocket", null}, {"101", "upgrade", "WebSocket", null}};
        for (String[] c : cases) {
            EventSocket event = socket(activity, false);
            // The expected accept is the Base64 SHA-1 of the socket's key joined with the fixed
            // WebSocket GUID.
            String accept = c[3] != null ? c[3] : Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((event.key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes()));
            ActiveCall call = new ActiveCall(EventSocketUtil.client, request);
            HttpResponseBuilder response = new HttpResponseBuilder(0);
            response.request = request;
            response.body = new SourceHandle(0L, new Buffer(), 1);
            response.protocol = HttpProtocol.HTTP_1_1;
            response.code = Integer.parseInt(c[0]);
            response.message = "Switching Protocols";
            response.headers = new Headers(new String[] {"Connection", c[1], "Upgrade", c[2], "Sec-WebSocket-Accept", accept}).newBuilder();
            RealConnection connection = streams();
            response.exchange = new ExchangeRecord(call, connection, new Exchange(connection));
            // A close frame queued after the handshake lets a successful upgrade end with 1000
            // received; the failing cases never read it.
            frame(0x88, close(1000));
            new CallbackPair(event, request).onResponse(call, response.build());
            shadowOf(getMainLooper()).idle();
            assertEquals(c == cases[3], event.receivedCloseCode == 1000);
            assertEquals(c != cases[3], event.failed);
        }
    }

    @Test
    public void framesOf126And127LengthsAndFragmentsAreRead() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        EventSocket event = socket(activity, true);
        // In order these are a 200-byte frame in the 126 form, a 70000-byte frame in the 127 form,
        // a non-final text fragment, a ping between fragments, the final continuation and a close
        // with 1001; that gives three messages, the joined fragments counting as one.
        frame(0x81, new byte[200]);
        frame(0x81, new byte[70000]);
        frame(0x01, "a".getBytes());
        frame(0x89, new byte[0]);
        frame(0x80, "b".getBytes());
        frame(0x88, close(1001));
        messages = 0;
        event.loopReader();
        assertEquals(3, messages);
        assertEquals(1001, event.receivedCloseCode);
        // The close is answered and then the socket ends, which clears the activity's socket.
        await(0, () -> activity.socket == null);
        byte[] written = out.toByteArray();
        // The pong for the ping comes first; an empty masked pong is 2 header bytes plus a 4-byte
        // mask, so the close reply starts at index 6.
        assertEquals(0x8a, written[0] & 0xff);
        assertEquals(0x88, written[6] & 0xff);
    }

    @Test
    public void controlFramesAreShortFinalAndUnmaskedAndAMissingPongFailsTheSocket() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        // Each frame breaks one rule: a ping with length 126 (control payloads stop at 125), a
        // ping without FIN, a masked server frame, RSV1 set, and the reserved opcodes 0xB and 0x3;
        // each is read on a fresh socket.
        byte[][] bad = {{(byte) 0x89, 126, 0, 126}, {(byte) 0x09, 0}, {(byte) 0x89, (byte) 0x80, 1, 2, 3, 4}, {(byte) 0xc1, 0}, {(byte) 0x8b, 0}, {(byte) 0x83, 0}};
        for (byte[] frame : bad) {
            EventSocket reading = socket(activity, true);
            server.write(frame);
            assertThrows(ProtocolException.class, reading::processNextFrame);
        }
        EventSocket event = socket(activity, true);
        frame(0x89, "hi".getBytes());
        event.processNextFrame();
        // The pong echoes the ping's payload: 2 header bytes, 4 mask bytes and 2 payload bytes
        // make 8.
        await(0, () -> out.size() == 8);
        assertArrayEquals("hi".getBytes(), java.util.Arrays.copyOfRange(unmasked(out.toByteArray()), 6, 8));
        // The first ping is answered before the second is sent, so the socket stays healthy; the
        // third finds the second unanswered and fails the socket, and after idling the activity's
        // socket is cleared.
        event.writePingFrame();
        frame(0x8a, new byte[0]);
        event.processNextFrame();
        event.writePingFrame();
        assertFalse(event.failed);
        event.writePingFrame();
        assertTrue(event.failed);
        shadowOf(getMainLooper()).idle();
        assertNull(activity.socket);
    }

    @Test
    public void closeCodesAndReasonsAreChecked() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        // The tested edges mark the codes refused with a message (999, 1004 to 1006, 1015, 2999,
        // 5000) and those accepted with null (1000, 1003, 1007, 1014, 3000, 4999).
        for (int code : new int[] {999, 1004, 1005, 1006, 1015, 2999, 5000}) assertNotNull(EventSocket.closeCodeExceptionMessage(code));
        for (int code : new int[] {1000, 1003, 1007, 1014, 3000, 4999}) assertNull(EventSocket.closeCodeExceptionMessage(code));
        EventSocket event = socket(activity, false);
        assertThrows(IllegalArgumentException.class, () -> event.close(1005, null));
        // A close reason may take at most 123 bytes, because a close payload holds 125 bytes and 2
        // of them are the code.
        assertThrows(IllegalArgumentException.class, () -> event.close(1000, "x".repeat(124)));
        // A received close carrying 1005, or a payload of a single byte, is a protocol error.
        for (byte[] payload : new byte[][] {close(1005), {3}}) {
            EventSocket reading = socket(activity, true);
            frame(0x88, payload);
            assertThrows(ProtocolException.class, reading::processNextFrame);
        }
        // The first valid close returns true; a second returns false because the socket is already
        // closing.
        assertTrue(event.close(1000, "x".repeat(123)));
        assertFalse(event.close(1000, null));
    }
}
