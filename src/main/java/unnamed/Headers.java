/*
 * An immutable-looking list of header name and value pairs stored in one flat array, with names at
 * even indexes and values at the odd index after each. get looks up values, nameAt and valueAt
 * index pairs, and iterator and toString go over pairs in order. equals and hashCode compare the
 * whole array, so the same headers in another order are not equal. newBuilder copies the pairs
 * into a HeadersBuilder for editing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.internal.ProgressionUtilKt;

/** Names and values stored alternately in one array. */
public final class Headers implements Iterable<Pair>, MappedMarker {
    public final String[] namesAndValues;

    public Headers(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    /**
     * Returns the last value corresponding to the specified field, or null.
     */
    public final String get(String name) {
        // A null name throws NullPointerException before any search.
        name.getClass();
        String[] names = namesAndValues;
        // The search starts at the last name and steps back two slots at a time, so the last value
        // set for a repeated name wins. Names are compared ignoring case.
        int index = names.length - 2;
        // last is the lowest even-step index at or above 0. For 6 entries the search covers
        // indexes 4, 2 and 0. An empty array gives index -2 and last 0, so the check below fails
        // and null is returned.
        int last = ProgressionUtilKt.getProgressionLastElement(index, 0, -2);
        if (last <= index) {
            while (!name.equalsIgnoreCase(names[index])) {
                if (index != last) {
                    index -= 2;
                } else {
                    return null;
                }
            }
            return names[index + 1];
        }
        return null;
    }

    public final int size() {
        // Counts pairs. A trailing unpaired entry in an odd-length array is not counted.
        return namesAndValues.length / 2;
    }

    public final String nameAt(int position) {
        return namesAndValues[position * 2];
    }

    public final String valueAt(int position) {
        return namesAndValues[position * 2 + 1];
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof Headers && Arrays.equals(this.namesAndValues, ((Headers) other).namesAndValues);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(namesAndValues);
    }

    public final HeadersBuilder newBuilder() {
        HeadersBuilder builder = new HeadersBuilder(12);
        // The pairs are copied into the builder's list, so editing the builder leaves this
        // instance unchanged.
        CollectionsKt.addAll((ArrayList) builder.namesAndValues, this.namesAndValues);
        return builder;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, size = size(); i < size; i++) {
            String name = nameAt(i);
            String value = valueAt(i);
            builder.append(name).append(": ");
            // Values of headers that HttpUtils marks as sensitive are replaced by a fixed mask, so
            // the output does not show them.
            if (HttpUtils.isSensitiveHeader(name)) {
                value = "██";
            }
            builder.append(value).append("\n");
        }
        return builder.toString();
    }

    @Override
    public final Iterator<Pair> iterator() {
        // The pairs are built into a fresh array when iteration starts.
        Pair[] pairs = new Pair[size()];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new Pair(nameAt(i), valueAt(i));
        }
        return new ArrayIterator(pairs);
    }
}
