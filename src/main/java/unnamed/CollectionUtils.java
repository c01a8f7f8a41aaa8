/*
 * Collection helpers built on plain iteration: null-aware membership, a bulk add that reports
 * change, an insertion-ordered set, and joining elements into a StringBuilder.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CollectionUtils {
    public static boolean contains(Iterable elements, Object element) {
        for (Object e : elements) {
            if (NullChecks.areEqual(e, element)) {
                return true;
            }
        }
        return false;
    }

    public static boolean addAll(Collection target, Iterable elements) {
        boolean changed = false;
        for (Object e : elements) {
            // The |= keeps true once any add changes the target; adding [a, a] to an empty set
            // still reports true.
            changed |= target.add(e);
        }
        return changed;
    }

    public static Set toSet(Iterable elements) {
        // LinkedHashSet keeps first-seen order and drops later duplicates, so [b, a, b] becomes
        // {b, a}.
        Set set = new LinkedHashSet();
        addAll(set, elements);
        return set;
    }

    public static StringBuilder joinTo(Iterable elements, StringBuilder builder, CharSequence separator, CharSequence prefix,
            CharSequence postfix, CharSequence truncated, Object transform) {
        builder.append(prefix);
        int count = 0;
        for (Object e : elements) {
            if (++count > 1) {
                builder.append(separator);
            }
            // Other values go through String.valueOf, so null becomes "null"; [1, 2] with ", " and
            // brackets gives "[1, 2]".
            builder.append(e instanceof CharSequence ? (CharSequence) e : String.valueOf(e));
        }
        return builder.append(postfix);
    }
}
