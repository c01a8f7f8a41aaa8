/*
 * Copies pairs into an insertion-ordered map; a repeated key keeps its first position but takes
 * the last value.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HeaderMapBuilder {
    public static int capacityFor(int expectedSize) {
        // E.g. 4 gives (int) (4 / 0.75 + 1) = 6.
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75f + 1.0f);
    }

    public static Map toMap(Pair[] pairs) {
        Map map = new LinkedHashMap(capacityFor(pairs.length));
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
