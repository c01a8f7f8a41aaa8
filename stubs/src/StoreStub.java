// Stand-in servers (stubs/): the one process that stands in for every server the app calls
// (shared/CONTRACT.md). HTTPS on 127.0.0.1:443 answers every store host name (stubs/hosts maps
// them there) and dispatches on the Host header; HTTPS on 127.0.0.2:443 is the event WebSocket
// the app opens as wss://203.0.113.7/watch-events/<id> (-Dstore.dns.203.0.113.7=127.0.0.2).
// Started by stubs/start, or in the foreground with
//   java -cp target/stub-classes StoreStub <keystore.p12> <password> [--watch-pid PID]
// from the project root; with --watch-pid it exits when that process ends. One log line per
// request goes to stdout.
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StoreStub {
    static final SecureRandom RANDOM = new SecureRandom();
    static final Pattern ICON = Pattern.compile("/(?:uploads/store-icons|assets/watch5|owwapp/assets)/(?:[A-Za-z0-9_-]+/)*([A-Za-z0-9_-]+\\.(?:png|webp|jpe?g|svg))");
    static final Pattern WATCH_EVENTS = Pattern.compile("/watch-events/([A-Za-z0-9_.-]+)");

    /** An error reply: {"error": code, "message": text for the user, "retryable": bool}. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;
        final boolean retryable;

        Fail(int status, String code, String message, boolean retryable) {
            super(message);
            this.status = status;
            this.code = code;
            this.retryable = retryable;
        }
    }

    static final class Req {
        String method, target, path, host, version;
        final Map<String, String> headers = new HashMap<>();
        Map<String, String> query = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) { return headers.get(name.toLowerCase(Locale.ROOT)); }

        String q(String name) { return query.getOrDefault(name, ""); }

        Map<String, Object> json() { return Json.object(new String(body, UTF_8)); }

        boolean get() { return method.equals("GET") || method.equals("HEAD"); }
    }

    static final class Resp {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Resp json(int status, Object value) {
            Resp p = new Resp();
            p.status = status;
            p.body = Json.write(value).getBytes(UTF_8);
            return p;
        }

        static Resp json(Object value) { return json(200, value); }

        static Resp of(String type, byte[] body) {
            Resp p = new Resp();
            p.type = type;
            p.body = body;
            return p;
        }
    }

    /** The server side of one WebSocket: unmasked frames, one writer at a time. */
    static final class Ws {
        private final OutputStream out;

        Ws(OutputStream out) { this.out = out; }

        synchronized void send(int opcode, byte[] payload) throws IOException {
            out.write(0x80 | opcode);
            if (payload.length < 126) out.write(payload.length);
            else if (payload.length < 65536) { out.write(126); out.write(payload.length >> 8); out.write(payload.length & 255); }
            else { out.write(127); for (int k = 7; k >= 0; k--) out.write(k > 3 ? 0 : payload.length >>> (8 * k) & 255); }
            out.write(payload);
            out.flush();
        }

        void text(String s) {
            try {
                send(1, s.getBytes(UTF_8));
            } catch (IOException e) {
                log("event socket write failed: " + e.getMessage());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java -cp target/stub-classes StoreStub <keystore.p12> <password> [--watch-pid PID]");
            System.exit(2);
        }
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[0]))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        StoreData.load(Paths.get("stubs/data"));
        listen(tls, "127.0.0.1", false);
        listen(tls, "127.0.0.2", true);
        if (args.length >= 4 && args[2].equals("--watch-pid")) {
            long pid = Long.parseLong(args[3]);
            Thread watch = new Thread(() -> {
                while (ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false)) {
                    try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
                }
                log("process " + pid + " ended; stopping");
                System.exit(0);
            });
            watch.setDaemon(true);
            watch.start();
        }
        log("listening on 127.0.0.1:443 (store hosts) and 127.0.0.2:443 (event socket)");
    }

    static void listen(SSLContext tls, String ip, boolean events) throws IOException {
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(443, 64, InetAddress.getByName(ip));
        SSLParameters params = server.getSSLParameters();
        params.setApplicationProtocols(new String[] {"http/1.1"});
        server.setSSLParameters(params);
        new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s, events));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    log("accept on " + ip + " failed: " + e);
                }
            }
        }, "listen-" + ip).start();
    }

    static void log(String line) {
        System.out.println(LocalTime.now().withNano(0) + " " + line);
        System.out.flush();
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    /** Keep-alive loop: one request after another until the client closes or asks to. */
    static void serve(Socket socket, boolean events) {
        try (socket) {
            socket.setSoTimeout(90_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            for (Req r; (r = read(in)) != null; ) {
                if (events) {
                    websocket(r, in, out);
                    return;
                }
                Resp p = answer(r);
                String conn = r.header("connection");
                boolean close = "close".equalsIgnoreCase(conn) || r.version.equals("HTTP/1.0") && !"keep-alive".equalsIgnoreCase(conn);
                write(out, r, p, close);
                if (close) return;
            }
        } catch (IOException | RuntimeException e) {
            // the client went away, timed out, failed the handshake or sent a malformed request
        }
    }

    static Resp answer(Req r) {
        Resp p;
        try {
            p = route(r);
        } catch (Fail f) {
            p = Resp.json(f.status, Json.obj("error", f.code, "message", f.getMessage(), "retryable", f.retryable));
        } catch (IllegalArgumentException e) {
            p = Resp.json(400, Json.obj("error", "bad_request", "message", "请求格式不正确：" + e.getMessage(), "retryable", false));
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            p = Resp.json(500, Json.obj("error", "server_error", "message", "服务器内部错误", "retryable", true));
        }
        log(r.method + " https://" + r.host + r.target + " -> " + p.status + " (" + p.body.length + " bytes)");
        return p;
    }

    static Resp route(Req r) {
        String p = r.path;
        switch (r.host) {
            case "www.store.example":
                if (p.equals("/owwapp/account/api.php")) return Accounts.api(r);
                if (p.equals("/owwapp/account/mailbox.php")) return Accounts.mailbox(r);
                if (p.equals("/owwapp/account/device.php")) return Accounts.devicePage(r);
                if (p.equals("/owwapp/pay/checkout.php")) return Accounts.checkoutPage(r);
                if (p.equals("/owwapp/store/api.php")) return StoreApi.api(r);
                if (p.equals("/owwapp/store/phone.php")) return StoreApi.phone(r);
                if (p.equals("/owwapp/store/icon.svg")) return icon(r, "icon.svg");
                Matcher m = ICON.matcher(p);
                if (m.matches()) return icon(r, m.group(1));
                break;
            case "www.catalog-host.example":
                if (p.equals("/app/store/catalog-index.php")) return reading(r, StoreData.index());
                break;
            case "www.vendor.example":
                if (p.equals("/apps/store-release.php")) { getOnly(r); return StoreData.release(r.q("app")); }
                if (p.equals("/apps/app-download.php")) return download(r, StoreData.download("official", r.q("id")));
                break;
            case "store.example":
                if (p.equals("/updates/app-update.php") && !r.get()) return Resp.json(StoreData.publish(r.json()));
                if (p.equals("/updates/app-update.php")) return reading(r, StoreData.update(r.q("package"), r.q("version")));
                break;
            case "www.appstore.example":
                if (p.equals("/owwapp/app-download.php") || p.equals("/owwapp/doudizhu/download.php")) return download(r, StoreData.download("update", r.q("id")));
                break;
            case "downloadlb1.store.example":
            case "downloadlb2.store.example":
                if (p.startsWith("/watch-download/")) return download(r, StoreData.byHash.get(p.substring(16)));
                break;
            default:
                throw new Fail(421, "unknown_host", "此地址不由本服务提供：" + r.host, false);
        }
        throw new Fail(404, "not_found", "没有这个地址", false);
    }

    static Resp reading(Req r, Object json) {
        getOnly(r);
        return Resp.json(json);
    }

    static void getOnly(Req r) {
        if (!r.get()) throw new Fail(405, "method_not_allowed", "只接受 GET 或 HEAD", false);
    }

    static Resp icon(Req r, String name) {
        StoreData.Blob b = StoreData.icon(name);
        if (b == null) throw new Fail(404, "not_found", "图标不存在", false);
        getOnly(r);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        Resp p = Resp.of(ext.equals("svg") ? "image/svg+xml" : "image/" + (ext.equals("jpg") ? "jpeg" : ext), b.bytes);
        p.headers.put("ETag", "\"" + b.sha256 + "\"");
        return p;
    }

    /** GET or HEAD of a whole file, or of one byte range of it (honouring If-Range, unless this file's server ignores Range). */
    static Resp download(Req r, StoreData.Blob b) {
        if (b == null) throw new Fail(404, "not_found", "安装包不存在或已下架", false);
        getOnly(r);
        Resp p = Resp.of("application/vnd.android.package-archive", b.bytes);
        String etag = "\"" + b.sha256 + "\"";
        p.headers.put("Accept-Ranges", "bytes");
        p.headers.put("ETag", etag);
        String range = StoreData.noRanges.contains(b) ? null : r.header("range"), ifRange = r.header("if-range");
        Matcher m = Pattern.compile("bytes=(\\d{0,18})-(\\d{0,18})").matcher(range == null ? "" : range.trim());
        // A Range listing several ranges, such as bytes=0-1,5-9, does not match the single-range
        // pattern, so the whole file is sent with 200; HTTP allows a server to ignore Range, so
        // this gives less than a multipart 206 reply but is still valid.
        if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty() || ifRange != null && !ifRange.trim().equals(etag)) return p;
        long size = b.bytes.length, from, to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, size - Long.parseLong(m.group(2)));
            to = size - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? size - 1 : Math.min(size - 1, Long.parseLong(m.group(2)));
        }
        if (from >= size || from > to) {
            p.status = 416;
            p.body = new byte[0];
            p.headers.put("Content-Range", "bytes */" + size);
            return p;
        }
        p.status = 206;
        p.body = Arrays.copyOfRange(b.bytes, (int) from, (int) to + 1);
        p.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + size);
        return p;
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') {
                String s = b.toString(ISO_8859_1);
                return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
            }
            if (b.size() > 16384) throw new IOException("header line too long");
            b.write(c);
        }
        return null;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            try {
                m.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), UTF_8));
            } catch (IllegalArgumentException e) {
                m.put(part, "");
            }
        }
        return m;
    }

    static Req read(InputStream in) throws IOException {
        String first = line(in);
        while (first != null && first.isEmpty()) first = line(in);
        if (first == null) return null;
        String[] parts = first.split(" ");
        if (parts.length != 3 || !parts[2].matches("HTTP/1\\.[01]")) throw new IOException("bad request line");
        Req r = new Req();
        r.method = parts[0];
        r.version = parts[2];
        r.target = parts[1];
        int q = parts[1].indexOf('?');
        r.path = q < 0 ? parts[1] : parts[1].substring(0, q);
        r.query = form(q < 0 ? "" : parts[1].substring(q + 1));
        for (String h = line(in); h == null || !h.isEmpty(); h = line(in)) {
            if (h == null) throw new IOException("headers cut short");
            int colon = h.indexOf(':');
            if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        String host = r.header("host");
        r.host = host == null ? "" : host.replaceFirst(":443$", "").toLowerCase(Locale.ROOT);
        // Chunked decoding is used only when Transfer-Encoding is exactly chunked. A value such as
        // "gzip, chunked" falls through to Content-Length, or to an empty body, whereas HTTP/1.1
        // decodes any body whose last transfer coding is chunked and then ignores Content-Length.
        if ("chunked".equalsIgnoreCase(r.header("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(String.valueOf(line(in)).split(";")[0].trim(), 16)) > 0; line(in)) {
                if (body.size() + n > 1 << 20) throw new IOException("body too large");
                body.write(in.readNBytes(n));
            }
            while (!String.valueOf(line(in)).isEmpty()) {
                // trailers
            }
            r.body = body.toByteArray();
        } else if (r.header("content-length") != null) {
            int n = Integer.parseInt(r.header("content-length"));
            if (n < 0 || n > 1 << 20) throw new IOException("body too large");
            r.body = in.readNBytes(n);
        }
        String type = r.header("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(new String(r.body, UTF_8)).forEach(r.query::putIfAbsent);
        return r;
    }

    static String reason(int status) {
        switch (status) {
            case 101: return "Switching Protocols";
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            case 410: return "Gone";
            case 416: return "Range Not Satisfiable";
            case 421: return "Misdirected Request";
            case 429: return "Too Many Requests";
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }

    static void write(OutputStream out, Req r, Resp p, boolean close) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 " + p.status + " " + reason(p.status) + "\r\n");
        h.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))).append("\r\n");
        h.append("Content-Type: ").append(p.type).append("\r\nContent-Length: ").append(p.body.length).append("\r\n");
        h.append("Cache-Control: no-store\r\nConnection: ").append(close ? "close" : "keep-alive").append("\r\n");
        p.headers.forEach((k, v) -> h.append(k).append(": ").append(v).append("\r\n"));
        out.write(h.append("\r\n").toString().getBytes(UTF_8));
        if (!r.method.equals("HEAD")) out.write(p.body);
        out.flush();
    }

    /** RFC 6455 server side on 127.0.0.2: upgrade, then answer pings, echo close, ignore data. */
    static void websocket(Req r, InputStream in, OutputStream out) throws IOException {
        Matcher m = WATCH_EVENTS.matcher(r.path);
        String key = r.header("sec-websocket-key"), connection = String.valueOf(r.header("connection")).toLowerCase(Locale.ROOT);
        String token = null;
        Resp refusal = null;
        if (!r.method.equals("GET") || !m.matches()) refusal = Resp.json(404, Json.obj("error", "not_found", "message", "没有这个地址"));
        else if (key == null || !"websocket".equalsIgnoreCase(r.header("upgrade")) || !connection.contains("upgrade") || !"13".equals(r.header("sec-websocket-version")))
            refusal = Resp.json(400, Json.obj("error", "websocket_required", "message", "需要 WebSocket 升级"));
        else if ((token = StoreApi.useTicket(m.group(1))) == null) refusal = Resp.json(403, Json.obj("error", "ticket_invalid", "message", "事件凭证无效或已过期"));
        log("WS https://" + r.host + r.path + " -> " + (refusal == null ? 101 : refusal.status));
        if (refusal != null) {
            write(out, r, refusal, true);
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key.trim() + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(ISO_8859_1)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(ISO_8859_1));
        out.flush();
        Ws ws = new Ws(out);
        StoreApi.join(token, ws);
        try {
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) return;
                long len = b1 & 127;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) { len = 0; for (int k = 0; k < 8; k++) len = (len << 8) | in.read(); }
                if (len < 0 || len > 1 << 20) return;
                // A client frame is accepted whether or not its mask bit is set, unlike RFC 6455,
                // which has the server close the connection on an unmasked client frame. Text,
                // binary and continuation frames are read and dropped without tracking
                // fragmentation.
                byte[] mask = (b1 & 128) != 0 ? in.readNBytes(4) : null, payload = in.readNBytes((int) len);
                if (payload.length < len) return;
                for (int k = 0; mask != null && k < payload.length; k++) payload[k] ^= mask[k & 3];
                int opcode = b0 & 15;
                if (opcode == 9) ws.send(10, payload);
                if (opcode == 8) {
                    ws.send(8, payload);
                    return;
                }
            }
        } finally {
            StoreApi.leave(token, ws);
        }
    }
}
