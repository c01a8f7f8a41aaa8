/*
 * An iterable run of integers from first by step. The last value is taken from
 * Progressions.getProgressionLastElement(first, last, step), not from the argument as given, and
 * IntProgressionIterator walks the run.
 */
package unnamed;

import java.util.Iterator;

public class IndexRange implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public IndexRange(int first, int last, int step) {
        this.first = first;
        this.last = Progressions.getProgressionLastElement(first, last, step);
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
