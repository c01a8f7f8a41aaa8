package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The lines of a text, split at "\r\n", "\n" or "\r"; a text ending in a line break ends with an
 * empty line.
 */
public final class LineIterator implements Iterator<String> {
    public final String text;
    public int position;

    public LineIterator(String text) {
        this.text = text;
    }

    @Override
    public boolean hasNext() {
        return position <= text.length();
    }

    @Override
    public String next() {
        if (!hasNext()) throw new NoSuchElementException();
        int start = position;
        int end = start;
        while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') end++;
        position = end + (text.startsWith("\r\n", end) ? 2 : 1);
        return text.substring(start, end);
    }
}
