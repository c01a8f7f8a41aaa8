/*
 * Static helpers that turn an array or a collection into a list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListUtils {
    /**
     * Arrays.asList gives a fixed-size list backed by the array, so later writes to the array show
     * through it.
     */
    public static List listOf(Object[] elements) {
        return Arrays.asList(elements);
    }

    public static List asList(Object[] elements) {
        return Arrays.asList(elements);
    }

    /**
     * The elements are copied first, so later changes to the collection do not reach the
     * unmodifiable result.
     */
    public static List toList(Collection elements) {
        return Collections.unmodifiableList(new ArrayList(elements));
    }
}
