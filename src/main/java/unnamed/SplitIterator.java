/*
 * Splits a CharSequence at any of a set of delimiter characters and lazily yields one
 * IntProgression range per piece instead of substrings. state is -1 while the next piece is not
 * computed, 1 when nextRange holds it and 0 at the end; hasNext and next compute on demand, and
 * next resets state to -1. start marks where the current piece begins and searchFrom where the
 * search resumes, with -1 meaning the last piece is out.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SplitIterator implements Iterator {
	public int start;
	public int searchFrom;
	public int state;
	public final LazyIterable input;
	public IntProgression nextRange;

	public SplitIterator(LazyIterable input) {
		this.input = input;
		this.state = -1;
		this.searchFrom = this.start = StoreUtils.coerceInRange(0, 0, ((CharSequence) this.input.source).length());
	}

	// Finds the next delimiter and stores the range that precedes it.
	public final void computeNext() {
		LazyIterable input = this.input;
		CharSequence text = (CharSequence) input.source;
		int searchFrom = this.searchFrom;
		Pair match = null;
		if (searchFrom < 0) {
			this.state = 0;
			this.nextRange = null;
			return;
		}
		if (searchFrom > text.length()) {
			this.nextRange = new IntProgression(this.start, text.length() - 1, 1);
			this.searchFrom = -1;
		} else {
			ProgressReporter delimiterSet = (ProgressReporter) input.parameter;
			int from = this.searchFrom;
			char[] delimiters = (char[]) delimiterSet.target;
			int index = StringUtils.indexOfAny(text, delimiters, from, false);
			if (index >= 0) {
				Integer matchIndex = index;
				Integer matchLength = 1;
				match = new Pair(matchIndex, matchLength);
			}
			if (match == null) {
				// No delimiter left: the rest of the text is the last piece, and searchFrom -1
				// makes the next call report the end; for "a," the second piece runs from 2 to 1,
				// an empty range, so a trailing delimiter still yields an empty piece.
				this.nextRange = new IntProgression(this.start, text.length() - 1, 1);
				this.searchFrom = -1;
			} else {
				int matchIndex = ((Number) match.first).intValue();
				int matchLength = ((Number) match.second).intValue();
				this.nextRange = StoreUtils.intRange(this.start, matchIndex);
				// Matches here are one character long, so the next piece starts just after the
				// delimiter; a zero-length match would push searchFrom one further so the search
				// cannot stall.
				this.searchFrom = (this.start = matchIndex + matchLength) + (matchLength == 0 ? 1 : 0);
			}
		}
		this.state = 1;
	}

	@Override
	public final boolean hasNext() {
		if (this.state == -1) {
			this.computeNext();
		}

		return this.state == 1;
	}

	@Override
	public final Object next() {
		if (this.state == -1) {
			this.computeNext();
		}

		if (this.state == 0) {
			throw new NoSuchElementException();
		}
		IntProgression range = this.nextRange;
		this.nextRange = null;
		this.state = -1;
		return range;
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

}
