/*
 * Strips a leading margin marked by "|" from each line of a multi-line string. Lines come from
 * LineIterator; the first and last are dropped when blank, every other line loses its indentation
 * and the "|" when its first non-whitespace character is "|", and the rest are kept as they are.
 * Surviving lines are joined with "\n".
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class StringMargins extends NullChecks {
    public static String trimMargin(String margin) throws IOException {
        String marginPrefix = "|";
        if (!StringUtils.isBlank(marginPrefix)) {
            LineIterator lineIterator = new LineIterator(margin);
            ArrayList lines = new ArrayList();

            while (lineIterator.hasNext()) {
                lines.add(lineIterator.next());
            }

            int capacity = margin.length();
            lines.size();
            int lastIndex = lines.size() - 1;
            ArrayList trimmedLines = new ArrayList();
            int index = 0;

            Iterator iterator = lines.iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                int nextIndex = index + 1;
                // index turns negative only after int overflow past Integer.MAX_VALUE lines, which
                // becomes ArithmeticException.
                if (index < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }

                String line = (String) element;
                // Only the first and last lines may be dropped, and only when blank; blank lines
                // inside are kept. A single blank line is both first and last, so it yields an
                // empty string.
                if ((index != 0 && index != lastIndex) || !StringUtils.isBlank(line)) {
                    int length = line.length();
                    int firstNonWhitespaceIndex = 0;

                    while (true) {
                        if (firstNonWhitespaceIndex >= length) {
                            firstNonWhitespaceIndex = -1;
                            break;
                        }

                        char character = line.charAt(firstNonWhitespaceIndex);
                        // Testing isSpaceChar too treats no-break spaces, which isWhitespace
                        // rejects, as indentation.
                        if (!Character.isWhitespace(character) && !Character.isSpaceChar(character)) {
                            break;
                        }
                        firstNonWhitespaceIndex++;
                    }

                    String trimmedLine = null;
                    // Lines without the marker keep their indentation. Example: lines "", "  |a",
                    // "  b", "" give "a\n  b".
                    if (firstNonWhitespaceIndex != -1
                            && StringsKt.regionMatchesAt(firstNonWhitespaceIndex, line, marginPrefix, false)) {
                        trimmedLine = line.substring(firstNonWhitespaceIndex + marginPrefix.length());
                    }

                    if (trimmedLine != null) {
                        line = trimmedLine;
                    }
                } else {
                    line = null;
                }

                if (line != null) {
                    trimmedLines.add(line);
                }

                index = nextIndex;
            }

            String newline = "\n";
            String prefix = "";
            String suffix = "";
            String truncated = "...";

            StringBuilder builder = new StringBuilder(capacity);
            CollectionUtils.joinTo(trimmedLines, builder, newline, prefix, suffix, truncated, null);
            return builder.toString();
        }

        Failures.throwArgumentMessage("marginPrefix must be non-blank string.");
        return null;
    }
}
