/*
 * Three names for one hash step, (value.hashCode() + hash) * multiplier, plus a helper that stores
 * two pairs in a raw HashMap.
 */
package unnamed;

import java.util.HashMap;

public class HashCombiner {
    public static int combine(String value, int hash, int multiplier) {
        // E.g. "a" (hashCode 97), hash 0 and multiplier 31 give 3007.
        return (value.hashCode() + hash) * multiplier;
    }

    public static int hashWith(String value, int hash, int multiplier) {
        return combine(value, hash, multiplier);
    }

    public static int combineHash(String value, int hash, int multiplier) {
        return combine(value, hash, multiplier);
    }

    public static void putTwo(int value1, HashMap map, String key1, int value2, String key2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }
}
