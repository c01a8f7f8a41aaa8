/*
 * Builds a static lookup from font-weight keywords and numeric weight strings to integer weights.
 * The map is filled once, when the class loads.
 */
package unnamed;

import java.util.HashMap;

public abstract class FontWeightMap {
    public static final HashMap weights = new HashMap<>(13);

    static {
        // The same Integer objects are shared by "normal" and "400", and by "bold" and "700".
        Integer num = 400;
        weights.put("normal", num);
        Integer num2 = 700;
        weights.put("bold", num2);
        SharedHelpers.putTwo(1, weights, "bolder", -1, "lighter");
        SharedHelpers.putTwo(100, weights, "100", 200, "200");
        weights.put("300", 300);
        weights.put("400", num);
        SharedHelpers.putTwo(500, weights, "500", 600, "600");
        weights.put("700", num2);
        weights.put("800", 800);
        weights.put("900", 900);
    }
}
