/*
 * Finds the last element that a stepped progression really reaches.
 */
package unnamed;

public class Progressions extends NullChecks {
    /**
     * Unlike %, the result stays in 0..b-1 for a positive b; for example, mod(-3, 5) is 2.
     */
    static int mod(int a, int b) {
        int mod = a % b;
        return mod >= 0 ? mod : mod + b;
    }

    public static int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            // For example, start 1, end 9, step 3: mod(9,3)=0 and mod(1,3)=1 give mod(-1,3)=2, so
            // the last element is 9-2=7.
            return start >= end ? end : end - mod(mod(end, step) - mod(start, step), step);
        }
        if (step < 0) {
            return start <= end ? end : end + mod(mod(start, -step) - mod(end, -step), -step);
        }
        throw new IllegalArgumentException("Step is zero.");
    }
}
