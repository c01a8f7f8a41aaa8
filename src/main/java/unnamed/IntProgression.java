/*
 * An IndexRange whose EMPTY instance runs from 1 to 0 by 1 and yields nothing; toString prints
 * range notation.
 */
package unnamed;

public class IntProgression extends IndexRange {
    public static final IntProgression EMPTY = new IntProgression(1, 0, 1);

    public IntProgression(int first, int last, int step) {
        super(first, last, step);
    }

    @Override
    public String toString() {
        return step > 0 ? first + ".." + last + (step != 1 ? " step " + step : "") : first + " downTo " + last + " step " + -step;
    }
}
