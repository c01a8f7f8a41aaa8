/*
 * An IntProgression with the given first, last and step. It declares nothing else.
 */
package unnamed;

public final class NumberRange extends IntProgression {
    public NumberRange(int first, int last, int step) {
        super(first, last, step);
    }
}
