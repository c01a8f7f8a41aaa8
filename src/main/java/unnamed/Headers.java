/*
 * Stores headers as one flat array alternating names and values, pair i at indices 2i and 2i+1;
 * accessors, iteration, equality and the masked toString all read that array directly. Lookup by
 * name ignores case, while equals and hashCode compare the raw array, so case and order matter
 * there.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Headers implements Iterable {
    public final String[] namesAndValues;

    public Headers(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public final String name(int index) {
        return this.namesAndValues[index * 2];
    }

    public final String value(int index) {
        return this.namesAndValues[(index * 2) + 1];
    }

    public final String get(String name) {
        name.getClass();
        String[] namesAndValues = this.namesAndValues;
        // start is the lowest name index scanned; when it lies above the last name index nothing
        // is scanned and null is returned. Example: for ["Accept","a","accept","b"], get("ACCEPT")
        // checks index 2 first and returns "b".
        int start = Progressions.getProgressionLastElement(namesAndValues.length - 2, 0, -2);
        int temp = namesAndValues.length - 2;
        if (start <= temp) {
            // Scan from the last pair backwards so the most recent value wins.
            while (!name.equalsIgnoreCase(namesAndValues[temp])) {
                if (temp != start) {
                    temp -= 2;
                    continue;
                }
                return null;
            }
            return namesAndValues[temp + 1];
        }
        return null;
    }

    public final HeadersBuilder newBuilder() {
        HeadersBuilder builder = new HeadersBuilder(1);
        ArrayList components = builder.namesAndValues;
        components.getClass();
        String[] array = this.namesAndValues;

        array.getClass();
        // addAll copies the entries into the builder's own list, so later builder edits leave this
        // array unchanged.
        List headerList = Arrays.asList(array);
        headerList.getClass();
        components.addAll(headerList);

        return builder;
    }

    @Override
    public final Iterator iterator() {
        // Pairs are built up front, so the iterator is a snapshot of every pair.
        int pairCount = this.size();
        Pair[] pairsArr = new Pair[pairCount];
        for (int i = 0; i < pairCount; i++) {

            String name = this.name(i);
            String value = this.value(i);
            Pair pair = new Pair(name, value);
            pairsArr[i] = pair;
        }

        return new ArrayIterator(pairsArr);
    }

    public final int size() {
        // With an odd-length array the trailing element is never exposed as a pair.
        return this.namesAndValues.length / 2;

    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof Headers)) {
            return false;
        } else {
            String[] namesAndValues = this.namesAndValues;
            String[] otherNamesAndValues = ((Headers)object).namesAndValues;

            if (!Arrays.equals(namesAndValues, otherNamesAndValues)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final String toString() {


        StringBuilder builder = new StringBuilder();
        int pairCount = this.size();

        for (int i = 0; i < pairCount; i++) {
            String name = this.name(i);
            String value = this.value(i);
            builder.append(name);
            builder.append(": ");
            // Values whose names CertificateUtils.isSensitive flags are printed as a placeholder;
            // names always print.
            if (CertificateUtils.isSensitive(name)) {
                value = "██";
            }

            builder.append(value);
            builder.append("\n");
        }

        return builder.toString();
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.namesAndValues);
    }
}
