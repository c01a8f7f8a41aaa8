// Stand-in servers (stubs/): stands in for the store API
// (https://www.store.example/owwapp/store/api.php?action=<action>, Bearer access token) and its
// phone/web side: watch channels (connect, presence), install jobs, claims, job status, event
// tickets for the WebSocket, and per-account settings, all in memory. Calls a test makes to play
// the phone or the web:
//   GET  /owwapp/store/phone.php?t=<token>              the page the watch's pairing QR opens
//   POST /owwapp/store/phone.php?t=<token>&app=<id>     queues an install of catalog app <id>
//   POST /owwapp/store/phone.php?t=<token>&cancel=<job> cancels a job (claim then answers 409)
//   POST /owwapp/store/api.php?action=settings {values} (Bearer) changes the web-side settings
// Queueing or cancelling sends a text frame to every event socket of that channel.
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import static java.nio.charset.StandardCharsets.UTF_8;

final class StoreApi {
    static final Set<String> ACTIONS = Set.of("catalog", "connect", "presence", "status", "event-ticket", "install", "claim", "job-status", "settings");
    static final Set<String> STATUSES = Set.of("queued", "downloading", "downloaded", "verified", "installing", "installed", "failed", "cancelled");

    static final class Channel {
        String token, label;
        long user, seen;
        Map<String, Object> presence = new LinkedHashMap<>();
        final List<Job> jobs = new ArrayList<>();
        final Set<StoreStub.Ws> sockets = new CopyOnWriteArraySet<>();
    }

    static final class Job {
        long id, bytes;
        Channel channel;
        Map<String, Object> app;
        String status = "queued", requestId, error = "";
        boolean autoInstall;
    }

    static final Map<String, Channel> channels = new LinkedHashMap<>();
    static final Map<String, Object[]> eventTickets = new LinkedHashMap<>(); // id -> {channel token, expiry}
    static final Map<Long, Map<String, Object>> settings = new LinkedHashMap<>();
    static final Map<Long, Long> revisions = new LinkedHashMap<>();
    static long nextJob = 1;

    static StoreStub.Fail fail(int status, String code, String message) { return new StoreStub.Fail(status, code, message, false); }

    static StoreStub.Resp api(StoreStub.Req r) {
        String action = r.q("action");
        if (!ACTIONS.contains(action)) throw fail(404, "unknown_action", "未知的操作：" + action);
        boolean reading = action.equals("catalog") || action.equals("status");
        if (reading ? !r.get() : !r.method.equals("POST") && !(action.equals("settings") && r.get())) throw fail(405, "method_not_allowed", "不支持此请求方法");
        Map<String, Object> b = r.get() ? Map.of() : r.json();
        Object out;
        Job queued = null, fresh = null;
        try {
            synchronized (StoreApi.class) {
                switch (action) {
                    case "catalog":
                        if (r.header("authorization") != null) Accounts.bearer(r); // a session sent along must be live
                        out = StoreData.catalog(r);
                        break;
                    case "connect": {
                        Channel ch = channelFor(Accounts.bearer(r), Json.str(b, "label"), null);
                        out = Json.obj("token", ch.token, "url", "https://www.store.example/owwapp/store/phone.php?t=" + ch.token);
                        break;
                    }
                    case "presence": {
                        Channel ch = channelFor(Accounts.bearer(r), Json.str(b, "label"), Json.str(b, "token"));
                        for (String k : new String[] {"battery_percent", "storage_available", "storage_total"}) if (b.containsKey(k)) ch.presence.put(k, b.get(k));
                        out = Json.obj("token", ch.token);
                        break;
                    }
                    case "status": {
                        List<Object> jobs = new ArrayList<>();
                        // Newest first: the watch scans from the end, so it reaches the earliest active job, the one a claim hands out.
                        for (Job j : channel(r.q("t")).jobs) jobs.add(0, Json.obj("id", j.id, "status", j.status));
                        out = Json.obj("jobs", jobs);
                        break;
                    }
                    case "event-ticket": {
                        String id = StoreStub.token(24);
                        eventTickets.put(id, new Object[] {channel(Json.str(b, "token")).token, StoreStub.now() + 120});
                        out = Json.obj("url", "wss://203.0.113.7/watch-events/" + id);
                        break;
                    }
                    case "install": {
                        long user = Accounts.bearer(r);
                        Channel ch = null;
                        for (Channel c : channels.values()) if (c.user == user && (ch == null || c.seen >= ch.seen)) ch = c;
                        if (ch == null) ch = channelFor(user, "watch", null);
                        String requestId = Json.str(b, "request_id");
                        for (Job j : ch.jobs) if (!requestId.isEmpty() && requestId.equals(j.requestId)) queued = j;
                        if (queued == null) queued = fresh = queue(ch, Json.num(b, "id", 0), Json.bool(b, "auto_install", true), requestId);
                        out = Json.obj("token", ch.token, "job", Json.obj("id", queued.id, "status", queued.status));
                        break;
                    }
                    case "claim": {
                        Job j = job(Json.str(b, "token"), Json.num(b, "job_id", 0));
                        // Queued jobs are handed out in queue order: claiming a later one gets the earliest.
                        if (j.status.equals("queued")) for (Job e : j.channel.jobs) if (e.status.equals("queued")) { j = e; break; }
                        if (j.status.equals("cancelled")) throw fail(409, "job_cancelled", "任务已取消");
                        if (j.status.equals("installed")) throw fail(409, "job_finished", "任务已完成");
                        if (j.status.equals("queued") || j.status.equals("failed")) j.status = "downloading";
                        String host = j.id % 2 == 0 ? "downloadlb2" : "downloadlb1";
                        Map<String, Object> meta = StoreData.meta(j.app);
                        out = Json.obj("job", Json.obj("id", j.id, "status", j.status, "auto_install", j.autoInstall), "app", meta,
                                "url", "https://" + host + ".store.example/watch-download/" + meta.get("sha256"));
                        break;
                    }
                    case "job-status": {
                        Job j = job(Json.str(b, "token"), Json.num(b, "job_id", 0));
                        String status = Json.str(b, "status");
                        if (!STATUSES.contains(status) || status.equals("queued")) throw fail(400, "invalid_status", "无效的任务状态");
                        if ((j.status.equals("cancelled") || j.status.equals("installed")) && !status.equals(j.status)) throw fail(409, "job_finished", "任务已结束");
                        if (status.equals("installed") && !j.status.equals("installed")) StoreData.count(j.app, "installs");
                        j.status = status;
                        j.bytes = Json.num(b, "bytes", j.bytes);
                        j.error = Json.str(b, "error");
                        out = Json.obj();
                        break;
                    }
                    case "settings":
                        out = settings(Accounts.bearer(r), r.get() ? null : b);
                        break;
                    default:
                        throw fail(404, "unknown_action", "未知的操作：" + action);
                }
            }
        } catch (IOException e) {
            throw new StoreStub.Fail(500, "server_error", "读取安装包失败", true);
        }
        if (fresh != null) announce(fresh);
        return StoreStub.Resp.json(out);
    }

    /** The account's channel with this token, else its channel with this label, else a new one. */
    static Channel channelFor(long user, String label, String token) {
        Channel ch = token == null ? null : channels.get(token);
        if (ch == null || ch.user != user) {
            ch = null;
            for (Channel c : channels.values()) if (c.user == user && c.label.equals(label)) ch = c;
        }
        if (ch == null) {
            ch = new Channel();
            ch.token = StoreStub.token(24);
            ch.user = user;
            channels.put(ch.token, ch);
        }
        ch.label = label.isBlank() ? "watch" : label;
        ch.seen = System.nanoTime();
        return ch;
    }

    static Channel channel(String token) {
        Channel ch = channels.get(token);
        if (ch == null) throw fail(404, "channel_not_found", "手表连接不存在，请重新连接");
        return ch;
    }

    static Job job(String token, long id) {
        for (Job j : channel(token).jobs) if (j.id == id) return j;
        throw fail(404, "job_not_found", "任务不存在");
    }

    static Job queue(Channel ch, long appId, boolean autoInstall, String requestId) {
        Map<String, Object> app = StoreData.app(appId);
        if (app == null) throw fail(404, "app_not_found", "应用不存在或已下架");
        Job j = new Job();
        j.id = nextJob++;
        j.channel = ch;
        j.app = app;
        j.autoInstall = autoInstall;
        j.requestId = requestId;
        ch.jobs.add(j);
        StoreData.count(app, "downloads");
        return j;
    }

    static void announce(Job j) {
        String event = Json.write(Json.obj("type", "job", "job_id", j.id, "status", j.status));
        for (StoreStub.Ws ws : j.channel.sockets) ws.text(event);
    }

    static Map<String, Object> settings(long user, Map<String, Object> post) {
        Map<String, Object> values = settings.computeIfAbsent(user, u -> Json.obj("auto_install", true, "sort", "new"));
        if (post != null) {
            Map<String, Object> in = Json.map(post, "values");
            if (in.containsKey("auto_install") && !(in.get("auto_install") instanceof Boolean)) throw fail(400, "invalid_value", "auto_install 必须是布尔值");
            if (in.containsKey("sort") && !Set.of("new", "popular", "name").contains(in.get("sort"))) throw fail(400, "invalid_value", "sort 必须是 new、popular 或 name");
            for (String k : values.keySet()) if (in.containsKey(k)) values.put(k, in.get(k));
            revisions.merge(user, 1L, Long::sum);
        }
        return Json.obj("values", values, "revision", revisions.getOrDefault(user, 0L));
    }

    /** Phone side: the pairing page (GET), queueing an install (POST app=) or cancelling a job (POST cancel=). */
    static StoreStub.Resp phone(StoreStub.Req r) {
        Job changed;
        synchronized (StoreApi.class) {
            Channel ch = channel(r.q("t"));
            if (r.get()) {
                StringBuilder h = new StringBuilder("<!doctype html><meta charset=utf-8><title>安装到手表</title><h1>安装到 ").append(esc(ch.label))
                        .append("</h1><form method=post action=\"/owwapp/store/phone.php?t=").append(ch.token).append("\"><select name=app>");
                for (Map<String, Object> a : StoreData.apps) h.append("<option value=").append(a.get("id")).append('>').append(esc(Json.str(a, "title"))).append("</option>");
                h.append("</select> <button>安装</button></form><ul>");
                for (Job j : ch.jobs) h.append("<li>#").append(j.id).append(' ').append(esc(Json.str(j.app, "title"))).append(": ").append(j.status).append("</li>");
                return StoreStub.Resp.of("text/html; charset=utf-8", h.append("</ul>").toString().getBytes(UTF_8));
            }
            if (!r.method.equals("POST")) throw fail(405, "method_not_allowed", "只接受 GET 或 POST");
            if (!r.q("cancel").isEmpty()) {
                changed = job(ch.token, Json.num(r.query, "cancel", 0));
                if (changed.status.equals("installed")) throw fail(409, "job_finished", "任务已完成");
                changed.status = "cancelled";
            } else {
                if (r.q("app").isEmpty()) throw fail(400, "bad_request", "缺少应用 id");
                boolean auto = Json.bool(settings(ch.user, null), "auto_install", true);
                changed = queue(ch, Json.num(r.query, "app", 0), auto, "");
            }
        }
        announce(changed);
        return StoreStub.Resp.json(Json.obj("token", r.q("t"), "job", Json.obj("id", changed.id, "status", changed.status)));
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static synchronized String useTicket(String id) {
        Object[] t = eventTickets.remove(id);
        eventTickets.values().removeIf(v -> (Long) v[1] < StoreStub.now());
        return t == null || (Long) t[1] < StoreStub.now() || !channels.containsKey((String) t[0]) ? null : (String) t[0];
    }

    static synchronized void join(String token, StoreStub.Ws ws) { channels.get(token).sockets.add(ws); }

    static synchronized void leave(String token, StoreStub.Ws ws) { channels.get(token).sockets.remove(ws); }
}
