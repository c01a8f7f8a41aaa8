// Stand-in servers (stubs/): the small JSON reader and writer the stand-in uses for its data files
// and for every request and reply body (the JDK has none). Objects are LinkedHashMaps, arrays
// Lists, numbers Long or Double.
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        p.skip();
        if (p.i != text.length()) throw p.fail("text after the value");
        return v;
    }

    /** An empty text counts as {}; anything but an object is rejected. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> object(String text) {
        Object v = text.isBlank() ? new LinkedHashMap<String, Object>() : parse(text);
        if (!(v instanceof Map)) throw new IllegalArgumentException("a JSON object was expected");
        return (Map<String, Object>) v;
    }

    private IllegalArgumentException fail(String what) { return new IllegalArgumentException("bad JSON at " + i + ": " + what); }

    private void skip() { while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++; }

    private boolean take(char c) {
        if (i < s.length() && s.charAt(i) == c) { i++; return true; }
        return false;
    }

    private void expect(char c) { skip(); if (!take(c)) throw fail("'" + c + "' expected"); }

    private Object value() {
        skip();
        if (i >= s.length()) throw fail("end of text");
        char c = s.charAt(i);
        if (take('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            skip();
            if (take('}')) return m;
            do { skip(); String k = string(); expect(':'); m.put(k, value()); skip(); } while (take(','));
            expect('}');
            return m;
        }
        if (take('[')) {
            List<Object> l = new ArrayList<>();
            skip();
            if (take(']')) return l;
            do { l.add(value()); skip(); } while (take(','));
            expect(']');
            return l;
        }
        if (c == '"') return string();
        for (Object lit : new Object[] {true, false, null}) {
            String word = String.valueOf(lit);
            if (s.startsWith(word, i)) { i += word.length(); return lit; }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        try {
            // An integer with no fraction or exponent becomes a Long, so one beyond the long range
            // makes parseLong throw; the Double pattern below is then skipped and the text is
            // rejected, whereas the JSON grammar sets no range on numbers. For example,
            // 9223372036854775808 fails here while 9223372036854775808.0 parses as a Double.
            if (n.matches("-?(0|[1-9][0-9]*)")) return Long.parseLong(n);
            if (n.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) return Double.parseDouble(n);
        } catch (NumberFormatException e) {
            // too large: reported below
        }
        throw fail("unexpected '" + c + "'");
    }

    private String string() {
        if (!take('"')) throw fail("string expected");
        StringBuilder b = new StringBuilder();
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == '"') return b.toString();
            if (c < 0x20) throw fail("control character in string");
            if (c != '\\') { b.append(c); continue; }
            char e = i < s.length() ? s.charAt(i++) : '?';
            int at = "\"\\/bfnrt".indexOf(e);
            if (at >= 0) b.append("\"\\/\b\f\n\r\t".charAt(at));
            else if (e == 'u' && i + 4 <= s.length() && s.substring(i, i + 4).matches("[0-9A-Fa-f]{4}")) { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
            else throw fail("bad escape");
        }
        throw fail("unterminated string");
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (v instanceof Map) {
            String sep = "";
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) { b.append(sep); write(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue()); sep = ","; }
            b.append('}');
        } else if (v instanceof Collection) {
            String sep = "";
            b.append('[');
            for (Object o : (Collection<?>) v) { b.append(sep); write(b, o); sep = ","; }
            b.append(']');
        } else {
            b.append(v); // null, Boolean, Long, Integer, Double
        }
    }

    /** Builds an object from key, value, key, value, … keeping the order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String str(Map<String, ?> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v instanceof String ? (String) v : String.valueOf(v);
    }

    static long num(Map<String, ?> m, String k, long def) {
        Object v = m.get(k);
        if (v instanceof Long) return (Long) v;
        try {
            return v instanceof String ? Long.parseLong(((String) v).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(Map<String, ?> m, String k, boolean def) {
        Object v = m.get(k);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, ?> m, String k) {
        Object v = m.get(k);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, ?> m, String k) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (m.get(k) instanceof List) for (Object o : (List<?>) m.get(k)) if (o instanceof Map) out.add((Map<String, Object>) o);
        return out;
    }
}
