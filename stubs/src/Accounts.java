// Stand-in servers (stubs/): stands in for the account API
// (POST https://www.store.example/owwapp/account/api.php?op=<name>, JSON body with app_id and
// client_version): accounts, sessions (one live session per account per app, refresh rotation
// with reuse detection), e-mail codes, QR-login tickets, app policies and membership orders, all
// in memory. Calls a test makes to play the phone or the payment side:
//   POST …/api.php?op=device_approve {ticket | user_code, login, password} approves a QR login;
//        with "deny": true it cancels it instead
//   GET  …/mailbox.php?email=<address> -> {code}: the last code send_code "mailed" there
//   POST …/api.php?op=mark_paid {order_no}: marks a membership order paid (30 days of membership)
import java.security.spec.KeySpec;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Accounts {
    static final long ACCESS_TTL = 3600, REFRESH_TTL = 30 * 86400, TICKET_TTL = 300, CODE_TTL = 600, RESEND_DELAY = 60;

    static final class User {
        long id, memberUntil;
        String username, email = "";
        byte[] salt, hash;
        boolean emailVerified;
    }

    static final class Session {
        String id, appId, access, refresh, state = "live";
        User user;
        long refreshExpires;
    }

    static final class Ticket {
        String appId, userCode, status = "pending";
        long expires;
        User user;
    }

    static final class Code {
        String code, username;
        long sentAt;
    }

    static final class Order {
        String payType;
        User user;
        boolean paid;
    }

    static final Map<String, User> users = new HashMap<>(); // lower-case user name -> user
    static final List<Session> sessions = new ArrayList<>();
    static final Map<String, Session> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>(), usedRefresh = new HashMap<>();
    static final Map<String, Long> accessExpiry = new HashMap<>();
    static final Map<String, Ticket> tickets = new HashMap<>();
    static final Map<String, Code> mailbox = new HashMap<>(); // lower-case e-mail -> last code
    static final Map<String, Order> orders = new HashMap<>();
    static long nextUser = 10001, nextOrder = 1;

    static StoreStub.Fail fail(int status, String code, String message) { return new StoreStub.Fail(status, code, message, false); }

    static synchronized StoreStub.Resp api(StoreStub.Req r) {
        if (!r.method.equals("POST")) throw fail(405, "method_not_allowed", "只接受 POST");
        String op = r.q("op");
        Map<String, Object> b = r.json();
        if (op.equals("device_approve")) return StoreStub.Resp.json(deviceApprove(b));
        if (op.equals("mark_paid")) return StoreStub.Resp.json(markPaid(Json.str(b, "order_no")));
        String appId = Json.str(b, "app_id"), version = Json.str(b, "client_version");
        if (!StoreData.knownApp(appId)) throw fail(403, "app_unknown", "未登记的应用：" + appId);
        if (version.isBlank()) throw fail(400, "bad_request", "缺少客户端版本");
        switch (op) {
            case "bootstrap":
                return StoreStub.Resp.json(Json.obj("app_policy", policy(appId, version)));
            case "login":
                return StoreStub.Resp.json(session(open(check(Json.str(b, "login"), Json.str(b, "password")), appId)));
            case "register":
                return StoreStub.Resp.json(session(open(register(b), appId)));
            case "send_code":
                return StoreStub.Resp.json(sendCode(Json.str(b, "username").trim(), Json.str(b, "email").trim()));
            case "device_start": {
                Ticket t = new Ticket();
                String ticket = StoreStub.token(32);
                t.appId = appId;
                t.userCode = StoreStub.token(6).toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "X").substring(0, 8);
                t.expires = StoreStub.now() + TICKET_TTL;
                tickets.put(ticket, t);
                return StoreStub.Resp.json(Json.obj("ticket", ticket, "user_code", t.userCode,
                        "verification_uri_complete", "https://www.store.example/owwapp/account/device.php?user_code=" + t.userCode, "expires_in", TICKET_TTL, "interval", 2));
            }
            case "device_poll": {
                Ticket t = ticket(Json.str(b, "ticket"), null);
                if (!t.appId.equals(appId)) throw fail(403, "ticket_invalid", "登录二维码不属于此应用");
                if (t.status.equals("authenticated")) {
                    t.status = "consumed";
                    Map<String, Object> s = session(open(t.user, appId));
                    s.put("status", "authenticated");
                    s.put("interval", 2);
                    return StoreStub.Resp.json(s);
                }
                return StoreStub.Resp.json(Json.obj("status", t.status.equals("consumed") ? "expired" : t.status, "interval", 2));
            }
            case "account": {
                Session s = live(Json.str(b, "access_token"), appId);
                return StoreStub.Resp.json(Json.obj("user", user(s.user), "app_policy", policy(appId, version)));
            }
            case "refresh":
                return StoreStub.Resp.json(refresh(Json.str(b, "refresh_token"), appId));
            case "logout":
                for (Session s : sessions) {
                    if (s.id.equals(Json.str(b, "session_id")) || s == accessTokens.get(Json.str(b, "access_token")) || s == refreshTokens.get(Json.str(b, "refresh_token"))) {
                        if (s.state.equals("live")) s.state = "revoked";
                    }
                }
                return StoreStub.Resp.json(Json.obj());
            case "membership": {
                User u = live(Json.str(b, "access_token"), appId).user;
                boolean member = u.memberUntil > StoreStub.now();
                String no = Json.str(b, "order_no");
                if (no.isEmpty()) return StoreStub.Resp.json(Json.obj("membership", member));
                Order o = orders.get(no);
                if (o == null || o.user != u) throw fail(404, "order_not_found", "订单不存在");
                return StoreStub.Resp.json(Json.obj("membership", o.paid && member, "paid", o.paid, "order_no", no));
            }
            case "create_order": {
                User u = live(Json.str(b, "access_token"), appId).user;
                String payType = Json.str(b, "pay_type");
                if (!payType.equals("alipay") && !payType.equals("wxpay")) throw fail(400, "invalid_pay_type", "不支持的支付方式");
                Order o = new Order();
                o.user = u;
                o.payType = payType;
                String no = "M" + LocalDate.now().toString().replace("-", "") + String.format("%06d", nextOrder++);
                orders.put(no, o);
                return StoreStub.Resp.json(Json.obj("order_no", no, "target", "https://www.store.example/owwapp/pay/checkout.php?order_no=" + no + "&pay_type=" + payType));
            }
            case "approve_ticket": {
                User u = live(Json.str(b, "access_token"), appId).user;
                approve(ticket(Json.str(b, "ticket"), Json.str(b, "target_app_id")), u);
                return StoreStub.Resp.json(Json.obj());
            }
            default:
                throw fail(404, "unknown_op", "未知的操作：" + op);
        }
    }

    /** The app policy for this client version, computed against stubs/data/store.json "policies". */
    static Map<String, Object> policy(String appId, String version) {
        Map<String, Object> p = StoreData.policy(appId);
        String min = Json.str(p, "minimum_version"), latest = Json.str(p, "latest_version");
        boolean required = StoreData.compareVersions(version, min) < 0, available = StoreData.compareVersions(version, latest) < 0;
        boolean maintenance = Json.bool(p, "maintenance", false);
        String status = required ? "update_required" : maintenance ? "maintenance" : "ok";
        String message = required ? "当前版本 " + version + " 已停止使用，请更新到 " + latest : maintenance ? Json.str(p, "maintenance_message") : available ? "发现新版本 " + latest : "";
        return Json.obj("allowed", !required && !maintenance, "reason", status, "status", status, "client_version", version, "minimum_version", min,
                "latest_version", latest, "update_available", available, "update_required", required, "update_policy", required ? "force" : Json.str(p, "update_policy"),
                "update_url", Json.str(p, "update_url"), "release_notes", available ? Json.str(p, "release_notes") : "", "message", message);
    }

    static byte[] hash(String password, byte[] salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static User find(String login) {
        User u = users.get(login.trim().toLowerCase(Locale.ROOT));
        for (User v : users.values()) if (u == null && !v.email.isEmpty() && v.email.equalsIgnoreCase(login.trim())) u = v;
        return u;
    }

    static User check(String login, String password) {
        User u = find(login);
        if (u == null || !java.security.MessageDigest.isEqual(u.hash, hash(password, u.salt))) throw fail(401, "invalid_credentials", "用户名或密码错误");
        return u;
    }

    static String mask(String email) {
        int at = email.indexOf('@');
        return email.isEmpty() ? null : email.substring(0, Math.min(at, at > 2 ? 2 : 1)) + "***" + email.substring(at);
    }

    static User register(Map<String, Object> b) {
        String name = Json.str(b, "username").trim(), password = Json.str(b, "password"), email = Json.str(b, "email").trim(), code = Json.str(b, "email_code").trim();
        if (!name.matches("[A-Za-z0-9]{3,32}")) throw fail(400, "invalid_username", "用户名须为 3 到 32 位字母或数字");
        if (password.length() < 6) throw fail(400, "weak_password", "密码至少 6 位");
        if (!password.equals(Json.str(b, "password_confirm"))) throw fail(400, "password_mismatch", "两次输入的密码不一致");
        if (users.containsKey(name.toLowerCase(Locale.ROOT))) throw fail(409, "username_taken", "用户名已被使用");
        if (!email.isEmpty()) {
            checkEmail(email, name);
            Code c = mailbox.get(email.toLowerCase(Locale.ROOT));
            if (c == null || StoreStub.now() > c.sentAt + CODE_TTL || !c.code.equals(code) || !c.username.equalsIgnoreCase(name)) throw fail(400, "invalid_email_code", "邮箱验证码不正确或已过期");
            mailbox.remove(email.toLowerCase(Locale.ROOT));
        }
        User u = new User();
        u.id = nextUser++;
        u.username = name;
        u.email = email;
        u.emailVerified = !email.isEmpty();
        u.salt = StoreStub.token(16).getBytes(UTF_8);
        u.hash = hash(password, u.salt);
        users.put(name.toLowerCase(Locale.ROOT), u);
        return u;
    }

    static void checkEmail(String email, String username) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || email.length() > 254) throw fail(400, "invalid_email", "邮箱格式不正确");
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email) && !u.username.equalsIgnoreCase(username)) throw fail(409, "email_taken", "该邮箱已被其他账号使用");
    }

    static Map<String, Object> sendCode(String username, String email) {
        checkEmail(email, username);
        Code last = mailbox.get(email.toLowerCase(Locale.ROOT));
        long now = StoreStub.now();
        if (last != null && now < last.sentAt + RESEND_DELAY) throw new StoreStub.Fail(429, "code_too_frequent", "发送过于频繁，请 " + (last.sentAt + RESEND_DELAY - now) + " 秒后再试", true);
        Code c = new Code();
        c.code = String.format("%06d", StoreStub.RANDOM.nextInt(1_000_000));
        c.username = username;
        c.sentAt = now;
        mailbox.put(email.toLowerCase(Locale.ROOT), c);
        StoreStub.log("mail to " + email + ": code " + c.code);
        return Json.obj("target", mask(email), "seconds", RESEND_DELAY);
    }

    static synchronized StoreStub.Resp mailbox(StoreStub.Req r) {
        StoreStub.getOnly(r);
        Code c = mailbox.get(r.q("email").trim().toLowerCase(Locale.ROOT));
        if (c == null) throw fail(404, "no_mail", "没有发往该邮箱的验证码");
        return StoreStub.Resp.json(Json.obj("email", r.q("email").trim(), "code", c.code, "sent_at", c.sentAt));
    }

    static StoreStub.Resp devicePage(StoreStub.Req r) {
        StoreStub.getOnly(r);
        String code = r.q("user_code").replaceAll("[^A-Za-z0-9]", "");
        return StoreStub.Resp.of("text/html; charset=utf-8", ("<!doctype html><meta charset=utf-8><title>扫码登录</title><h1>扫码登录</h1><p>登录码 " + code
                + "</p><p>在手机上确认：POST /owwapp/account/api.php?op=device_approve {user_code, login, password}</p>").getBytes(UTF_8));
    }

    /** The page a payment QR (create_order "target") opens; paying is the test's mark_paid call. */
    static synchronized StoreStub.Resp checkoutPage(StoreStub.Req r) {
        StoreStub.getOnly(r);
        Order o = orders.get(r.q("order_no"));
        if (o == null) throw fail(404, "order_not_found", "订单不存在");
        return StoreStub.Resp.of("text/html; charset=utf-8", ("<!doctype html><meta charset=utf-8><title>会员支付</title><h1>订单 " + r.q("order_no").replaceAll("[^A-Za-z0-9]", "")
                + "</h1><p>" + (o.payType.equals("alipay") ? "支付宝" : "微信支付") + "：" + (o.paid ? "已支付" : "待支付") + "</p>").getBytes(UTF_8));
    }

    static Map<String, Object> user(User u) {
        return Json.obj("user_id", u.id, "username", u.username, "display_name", u.username, "avatar_url", null, "email_masked", mask(u.email), "email_verified", u.emailVerified);
    }

    /** A new live session; the account's other live sessions in this app answer session_replaced. */
    static Session open(User u, String appId) {
        for (Session s : sessions) if (s.user == u && s.appId.equals(appId) && s.state.equals("live")) s.state = "replaced";
        Session s = new Session();
        s.id = "s_" + StoreStub.token(12);
        s.appId = appId;
        s.user = u;
        sessions.add(s);
        rotate(s);
        return s;
    }

    static void rotate(Session s) {
        if (s.refresh != null) {
            refreshTokens.remove(s.refresh);
            usedRefresh.put(s.refresh, s);
        }
        s.access = StoreStub.token(32);
        s.refresh = StoreStub.token(32);
        s.refreshExpires = StoreStub.now() + REFRESH_TTL;
        accessTokens.put(s.access, s);
        accessExpiry.put(s.access, StoreStub.now() + ACCESS_TTL);
        refreshTokens.put(s.refresh, s);
    }

    static Map<String, Object> session(Session s) {
        return Json.obj("access_token", s.access, "refresh_token", s.refresh, "session_id", s.id, "access_expires_in", ACCESS_TTL,
                "refresh_expires_in", s.refreshExpires - StoreStub.now(), "user", user(s.user));
    }

    static void state(Session s) {
        if (s.state.equals("replaced")) throw fail(401, "session_replaced", "账号已在其他设备登录，请重新登录");
        if (s.state.equals("revoked")) throw fail(401, "session_revoked", "登录已退出，请重新登录");
    }

    /** The live session of an access token; appId null accepts any app. */
    static Session live(String access, String appId) {
        Session s = accessTokens.get(access);
        if (s == null || appId != null && !s.appId.equals(appId)) throw fail(401, "token_invalid", "登录已失效，请重新登录");
        state(s);
        if (StoreStub.now() > accessExpiry.get(access)) throw fail(401, "token_expired", "登录凭证已过期，请刷新");
        return s;
    }

    /** The user behind "Authorization: Bearer <access_token>" (store API). */
    static synchronized long bearer(StoreStub.Req r) {
        String h = r.header("authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) throw fail(401, "login_required", "请先登录");
        return live(h.substring(7).trim(), null).user.id;
    }

    static Map<String, Object> refresh(String token, String appId) {
        Session s = refreshTokens.get(token);
        if (s == null && usedRefresh.containsKey(token)) {
            Session stolen = usedRefresh.get(token);
            if (stolen.state.equals("live")) stolen.state = "revoked";
            throw fail(401, "refresh_reused", "登录凭证被重复使用，请重新登录");
        }
        if (s == null || !s.appId.equals(appId)) throw fail(401, "token_invalid", "登录已失效，请重新登录");
        state(s);
        if (StoreStub.now() > s.refreshExpires) throw fail(401, "refresh_expired", "登录已过期，请重新登录");
        rotate(s);
        return session(s);
    }

    /** A ticket by its value or (phone side) its user code; targetApp, when given, must be the ticket's app. */
    static Ticket ticket(String value, String targetApp) {
        Ticket t = tickets.get(value);
        for (Ticket u : tickets.values()) if (t == null && !value.isEmpty() && u.userCode.equalsIgnoreCase(value.replace("-", ""))) t = u;
        if (t == null) throw fail(404, "ticket_invalid", "登录二维码无效");
        if (targetApp != null && !t.appId.equals(targetApp)) throw fail(400, "ticket_mismatch", "登录请求与目标应用不匹配");
        if (t.status.equals("pending") && StoreStub.now() > t.expires) t.status = "expired";
        return t;
    }

    static void approve(Ticket t, User u) {
        if (t.status.equals("expired")) throw fail(410, "ticket_expired", "登录请求已过期");
        if (!t.status.equals("pending")) throw fail(409, "ticket_used", "该登录请求已处理");
        t.user = u;
        t.status = "authenticated";
    }

    static Map<String, Object> deviceApprove(Map<String, Object> b) {
        Ticket t = ticket(Json.str(b, "ticket").isEmpty() ? Json.str(b, "user_code") : Json.str(b, "ticket"), null);
        if (Json.bool(b, "deny", false)) {
            if (!t.status.equals("pending")) throw fail(409, "ticket_used", "该登录请求已处理");
            t.status = "cancelled";
        } else {
            approve(t, check(Json.str(b, "login"), Json.str(b, "password")));
        }
        return Json.obj("status", t.status);
    }

    static Map<String, Object> markPaid(String no) {
        Order o = orders.get(no);
        if (o == null) throw fail(404, "order_not_found", "订单不存在");
        if (!o.paid) {
            o.paid = true;
            o.user.memberUntil = Math.max(StoreStub.now(), o.user.memberUntil) + 30 * 86400;
        }
        return Json.obj("order_no", no, "paid", true, "membership", o.user.memberUntil > StoreStub.now());
    }
}
