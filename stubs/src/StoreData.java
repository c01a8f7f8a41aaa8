// Stand-in servers (stubs/): reads stubs/data/ and stands in for the read-only servers: the
// category index (www.catalog-host.example), official releases and their downloads
// (www.vendor.example), the self-update metadata (store.example) and its download
// (www.appstore.example), store-job downloads (downloadlb1/2.store.example), icons, the catalog
// search behind action=catalog, and the app policies of the account API. Sizes and SHA-256 sums
// are computed from the files at start-up; download and install counters live in memory. A file
// named under "generated" in store.json is not tracked: its bytes are made at start from its size.
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class StoreData {
    static final class Blob {
        final byte[] bytes;
        final String sha256;

        Blob(byte[] bytes) {
            this.bytes = bytes;
            this.sha256 = StoreStub.sha256(bytes);
        }
    }

    static Path root;
    static Map<String, Object> store;
    static List<Map<String, Object>> apps;
    static List<String> signers;
    static final Map<String, Blob> files = new HashMap<>();
    static final Map<String, Blob> byHash = new HashMap<>();
    static final Map<String, Blob> downloads = new HashMap<>();
    /** Downloads whose server ignores Range (official entries with "ranges": false). */
    static final Set<Blob> noRanges = new HashSet<>();

    static void load(Path dir) throws IOException {
        root = dir;
        store = Json.object(Files.readString(dir.resolve("store.json")));
        Map<String, Object> catalog = Json.object(Files.readString(dir.resolve("catalog.json")));
        apps = Json.list(catalog, "apps");
        signers = List.of(file(Json.str(catalog, "signer_cert")).sha256);
        for (Map<String, Object> o : Json.list(store, "official")) if (o.containsKey("file")) downloads.put("official:" + Json.num(o, "download_id", 0), file(Json.str(o, "file")));
        for (Map<String, Object> o : Json.list(store, "official")) if (!Json.bool(o, "ranges", true)) noRanges.add(file(Json.str(o, "file")));
        Map<String, Object> update = Json.map(store, "self_update");
        downloads.put("update:" + Json.num(update, "download_id", 0), file(Json.str(update, "file")));
        for (Map<String, Object> app : apps) byHash.put(file(Json.str(app, "file")).sha256, file(Json.str(app, "file")));
        StoreStub.log("data: " + apps.size() + " catalog apps, " + downloads.size() + " numbered downloads, " + byHash.size() + " job downloads");
    }

    static Blob file(String name) throws IOException {
        Blob b = files.get(name);
        if (b == null) files.put(name, b = new Blob(read(name)));
        return b;
    }

    static byte[] read(String name) throws IOException {
        long size = Json.num(Json.map(store, "generated"), name, -1);
        if (size < 0) return Files.readAllBytes(root.resolve(name));
        byte[] bytes = new byte[(int) size];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    static Blob download(String kind, String id) { return id.matches("[1-9][0-9]{0,8}") ? downloads.get(kind + ":" + id) : null; }

    static Blob icon(String name) {
        Path p = root.resolve("icons").resolve(name);
        try {
            return name.matches("[A-Za-z0-9_-]+\\.[a-z]+") && Files.isRegularFile(p) ? file("icons/" + name) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Compares numerically part by part; a part is cut at its first non-digit, missing parts are 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            String p = (k < x.length ? x[k] : "").replaceFirst("[^0-9].*$", ""), q = (k < y.length ? y[k] : "").replaceFirst("[^0-9].*$", "");
            int c = new java.math.BigInteger(p.isEmpty() ? "0" : p).compareTo(new java.math.BigInteger(q.isEmpty() ? "0" : q));
            if (c != 0) return c;
        }
        return 0;
    }

    static Map<String, Object> policy(String appId) { return Json.map(Json.map(store, "policies"), appId); }

    static boolean knownApp(String appId) { return Json.map(store, "policies").containsKey(appId); }

    static Map<String, Object> index() {
        List<Object> official = new ArrayList<>(), topics = new ArrayList<>();
        for (Map<String, Object> o : Json.list(store, "official")) {
            official.add(Json.obj("package_name", o.get("package_name"), "android_package_name", o.get("android_package_name"), "title", o.get("title"),
                    "version", o.get("version"), "download_available", o.containsKey("file"), "icon_url", o.get("icon_url"), "description", o.get("description")));
        }
        for (Map<String, Object> t : Json.list(store, "topics")) topics.add(Json.obj("id", t.get("id"), "title", t.get("title")));
        return Json.obj("ok", true, "categories", store.get("categories"), "official", official, "topics", topics);
    }

    static StoreStub.Resp release(String appId) {
        for (Map<String, Object> o : Json.list(store, "official")) {
            if (!Json.str(o, "package_name").equals(appId)) continue;
            if (!o.containsKey("file")) return StoreStub.Resp.json(Json.obj("available", false));
            Blob b = downloads.get("official:" + Json.num(o, "download_id", 0));
            return StoreStub.Resp.json(Json.obj("available", true, "release", Json.obj("app_id", appId, "package_name", o.get("android_package_name"),
                    "sha256", b.sha256, "file_size", b.bytes.length, "version", o.get("version"),
                    "download_url", "https://www.vendor.example/apps/app-download.php?id=" + o.get("download_id"))));
        }
        return StoreStub.Resp.json(404, Json.obj("available", false, "error", "not_found", "message", "没有这个官方应用"));
    }

    static Map<String, Object> update(String pkg, String version) {
        Map<String, Object> u = Json.map(store, "self_update");
        if (!pkg.equals(Json.str(u, "package_name")) || compareVersions(version, Json.str(u, "version")) >= 0) return Json.obj("available", false);
        Blob b = downloads.get("update:" + Json.num(u, "download_id", 0));
        return Json.obj("available", true, "release", Json.obj("package_name", pkg, "version", u.get("version"), "sha256", b.sha256, "file_size", b.bytes.length,
                "download_url", "https://www.appstore.example/owwapp/app-download.php?id=" + u.get("download_id"), "update_policy", u.get("update_policy"),
                "force_update_below", u.get("force_update_below"), "release_notes", u.get("release_notes")));
    }

    /** What the web side does when it publishes a release: a test's POST sets these fields; the previous ones are answered. */
    static Map<String, Object> publish(Map<String, Object> fields) {
        Map<String, Object> u = Json.map(store, "self_update"), previous = new java.util.LinkedHashMap<>(u);
        fields.keySet().retainAll(List.of("version", "update_policy", "force_update_below", "release_notes"));
        u.putAll(fields);
        previous.keySet().retainAll(fields.keySet());
        return previous;
    }

    static Map<String, Object> app(long id) {
        for (Map<String, Object> a : apps) if (Json.num(a, "id", -1) == id) return a;
        return null;
    }

    static String categoryName(Map<String, Object> app) {
        long id = Json.num(app, "category_id", 0);
        for (Map<String, Object> c : Json.list(store, "categories")) if (id > 0 && Json.num(c, "id", 0) == id) return Json.str(c, "name");
        return Json.str(app, "category");
    }

    /** Whether the app's category is cat or lies below it. */
    static boolean inCategory(Map<String, Object> app, long cat) {
        long id = Json.num(app, "category_id", 0);
        for (int depth = 0; id > 0 && depth < 16; depth++) {
            if (id == cat) return true;
            long parent = 0;
            for (Map<String, Object> c : Json.list(store, "categories")) if (Json.num(c, "id", 0) == id) parent = Json.num(c, "parent_id", 0);
            id = parent;
        }
        return false;
    }

    static synchronized void count(Map<String, Object> app, String counter) { app.put(counter, Json.num(app, counter, 0) + 1); }

    static synchronized Map<String, Object> meta(Map<String, Object> app) throws IOException {
        Blob b = file(Json.str(app, "file"));
        return Json.obj("title", app.get("title"), "sha256", b.sha256, "file_size", b.bytes.length, "package_name", app.get("package_name"),
                "version", app.get("version"), "version_code", app.get("version_code"), "min_sdk", app.get("min_sdk"), "signers", signers);
    }

    static synchronized Map<String, Object> listing(Map<String, Object> a) throws IOException {
        Map<String, Object> o = Json.obj("id", a.get("id"), "title", a.get("title"), "version", a.get("version"), "category", categoryName(a), "icon_url", a.get("icon_url"),
                "developer", a.get("developer"), "description", a.get("description"), "package_name", a.get("package_name"), "min_sdk", a.get("min_sdk"), "abi", a.get("abi"),
                "file_size", file(Json.str(a, "file")).bytes.length, "downloads", Json.num(a, "downloads", 0), "installs", Json.num(a, "installs", 0));
        for (String k : new String[] {"release_notes", "source_url", "license", "contact"}) o.put(k, Json.str(a, k));
        return o;
    }

    /** action=catalog: q, page, size, category_id (with its subcategories), category (name), topic, sort. */
    static synchronized Map<String, Object> catalog(StoreStub.Req r) throws IOException {
        String q = r.q("q").trim().toLowerCase(Locale.ROOT), categoryName = r.q("category").trim(), sort = r.q("sort");
        long page = Math.max(1, Json.num(r.query, "page", 1)), size = Math.min(50, Math.max(1, Json.num(r.query, "size", 20)));
        long cat = Json.num(r.query, "category_id", 0), topic = Json.num(r.query, "topic", 0);
        Set<Long> inTopic = new HashSet<>();
        for (Map<String, Object> t : Json.list(store, "topics")) {
            if (Json.num(t, "id", 0) != topic) continue;
            for (Object id : (List<?>) t.get("apps")) inTopic.add((Long) id);
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> a : apps) {
            String text = (Json.str(a, "title") + "\n" + Json.str(a, "package_name") + "\n" + Json.str(a, "developer")).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && !text.contains(q)) continue;
            if (cat > 0 && !inCategory(a, cat)) continue;
            if (cat <= 0 && !categoryName.isEmpty() && !categoryName.equals(categoryName(a))) continue;
            if (topic > 0 && !inTopic.contains(Json.num(a, "id", 0))) continue;
            hits.add(a);
        }
        Comparator<Map<String, Object>> byId = Comparator.comparingLong(a -> Json.num(a, "id", 0));
        Collator collator = Collator.getInstance(Locale.CHINA);
        switch (sort) {
            case "popular":
                hits.sort(Comparator.<Map<String, Object>>comparingLong(a -> -Json.num(a, "downloads", 0)).thenComparing(byId));
                break;
            case "name":
                hits.sort(Comparator.<Map<String, Object>, String>comparing(a -> Json.str(a, "title"), collator).thenComparing(byId));
                break;
            default:
                hits.sort(Comparator.<Map<String, Object>, String>comparing(a -> Json.str(a, "added")).thenComparing(byId).reversed());
        }
        List<Object> items = new ArrayList<>();
        for (long k = (page - 1) * size; k < Math.min(hits.size(), page * size); k++) items.add(listing(hits.get((int) k)));
        return Json.obj("page", page, "size", size, "total", hits.size(), "pages", Math.max(1, (hits.size() + size - 1) / size), "apps", items);
    }
}
