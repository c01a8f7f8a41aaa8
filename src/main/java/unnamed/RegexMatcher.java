/*
 * matches casts value to Pattern, so it works only on a kind-1 instance. toString prints the
 * pattern text for any kind other than 0.
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * 正则包装：kind 为 1 时 value 持有编译后的 Pattern，kind 为 0 时 value 未设置。
 */
public final class RegexMatcher implements Serializable {
    public Object value;
    public final int kind;

    public RegexMatcher() {
        this.kind = 0;
        this.value = null;
    }

    public RegexMatcher(String pattern) {
        this.kind = 1;
        this.value = Pattern.compile(pattern);
    }

    public boolean matches(CharSequence value) {
        value.getClass();
        // matches() requires the whole input to match, so the pattern \d+ rejects "12a".
        return ((Pattern) this.value).matcher(value).matches();
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            default:
                String pattern = ((Pattern) this.value).toString();
                pattern.getClass();
                return pattern;
            case 0:
                return String.valueOf(this.value);
        }
    }
}
