/*
 * An IndexRange subclass that adds only a pass-through constructor.
 */
package unnamed;

public final class IntProgressionStep extends IndexRange {
    public IntProgressionStep(int first, int last, int step) {
        super(first, last, step);
    }
}
