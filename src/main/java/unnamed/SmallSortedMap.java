package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Sorted map that keeps up to maxArraySize of the smallest keys in a sorted list and puts the rest
 * in a TreeMap. Every list key is less than every overflow key. Keys must be Comparable.
 */
public final class SmallSortedMap extends AbstractMap {
    public final int maxArraySize;
    public List entryList;
    public Map overflowEntries;
    public boolean immutable;

    public volatile EntrySet entrySetCache;
    public Map overflowDescending;
    public static final int INITIAL_INDEX = 0;

    /**
     * Returns the key's index in entryList, or -(insertionPoint + 1) when the key is absent. The
     * last entry is checked first so that appends skip the loop. With 3 entries and a larger key,
     * -(2 + 2) = -4 encodes insertion point 3.
     */
    public final int binarySearch(Comparable key) {
        int low = 0;
        int high = entryList.size() - 1;
        if (high >= 0) {
            int cmp = key.compareTo(((MapEntry) entryList.get(high)).key);
            if (cmp > 0) {
                return -(high + 2);
            }
            if (cmp == 0) {
                return high;
            }
        }
        while (low <= high) {
            int mid = (low + high) / 2;
            int cmp2 = key.compareTo(((MapEntry) entryList.get(mid)).key);
            if (cmp2 < 0) {
                high = mid - 1;
            } else if (cmp2 > 0) {
                low = mid + 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    /**
     * Every mutator calls this first. Once immutable is set, changes go to Logger.throwUnsupported
     * instead.
     */
    public final void checkMutable() {
        if (this.immutable) {
            Logger.throwUnsupported();
        }
    }

    public final Map.Entry getArrayEntry(int index) {
        return (Map.Entry) this.entryList.get(index);
    }

    /**
     * Starts with shared empty placeholders, and real storage is allocated on the first insert.
     */
    public SmallSortedMap(int arraySize) {
        this.maxArraySize = arraySize;
        this.entryList = Collections.EMPTY_LIST;
        this.overflowDescending = this.overflowEntries = Collections.EMPTY_MAP;
    }

    @Override
    public final Object remove(Object obj) {
        checkMutable();
        Comparable comparable = (Comparable) obj;
        int iBinarySearch = binarySearch(comparable);
        if (iBinarySearch >= 0) {
            return removeArrayEntry(iBinarySearch);
        }
        if (this.overflowEntries.isEmpty()) {
            return null;
        }
        return this.overflowEntries.remove(comparable);
    }

    /**
     * Each collection is cleared only when it is non-empty, which leaves the shared placeholders
     * untouched.
     */
    public final void clear() {
        checkMutable();
        if (!this.entryList.isEmpty()) {
            this.entryList.clear();
        }
        if (!this.overflowEntries.isEmpty()) {
            this.overflowEntries.clear();
        }
    }

    public final boolean containsKey(Object obj) {
        Comparable comparable = (Comparable) obj;
        return binarySearch(comparable) >= 0 || this.overflowEntries.containsKey(comparable);
    }

    public final Iterable getOverflowEntries() {
        return this.overflowEntries.isEmpty() ? Collections.EMPTY_SET : this.overflowEntries.entrySet();
    }

    /**
     * On first use this swaps the empty placeholder for a TreeMap and keeps overflowDescending as
     * its reverse view.
     */
    public final SortedMap getOverflowMap() {
        checkMutable();
        if (this.overflowEntries.isEmpty() && !(this.overflowEntries instanceof TreeMap)) {
            TreeMap treeMap = new TreeMap();
            this.overflowEntries = treeMap;
            this.overflowDescending = treeMap.descendingMap();
        }
        return (SortedMap) this.overflowEntries;
    }

    public final Set entrySet() {
        if (this.entrySetCache == null) {
            this.entrySetCache = new EntrySet(this, 1);
        }
        return this.entrySetCache;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SmallSortedMap)) {
            return super.equals(obj);
        }
        SmallSortedMap smallSortedMap = (SmallSortedMap) obj;
        int iSize = size();
        if (iSize != smallSortedMap.size()) {
            return false;
        }
        int size = this.entryList.size();
        // If the two maps split their entries between list and overflow differently, comparing by
        // position means nothing, so the entry sets are compared instead.
        if (size != smallSortedMap.entryList.size()) {
            return ((AbstractSet) entrySet()).equals(smallSortedMap.entrySet());
        }
        for (int i = 0; i < size; i++) {
            if (!getArrayEntry(i).equals(smallSortedMap.getArrayEntry(i))) {
                return false;
            }
        }
        // size == iSize means there is no overflow left to compare.
        return size == iSize || this.overflowEntries.equals(smallSortedMap.overflowEntries);
    }

    public final Object putEntry(Comparable key, Object value) {
        checkMutable();
        int index = binarySearch(key);
        if (index >= 0) {
            return ((MapEntry) this.entryList.get(index)).setValue(value);
        }
        checkMutable();
        if (this.entryList.isEmpty() && !(this.entryList instanceof ArrayList)) {
            this.entryList = new ArrayList(this.maxArraySize);
        }
        // This is the insertion point. Positions at or beyond maxArraySize belong in overflow.
        int i = -(index + 1);
        if (i >= this.maxArraySize) {
            return getOverflowMap().put(key, value);
        }
        // The array is full: the last entry moves to the overflow map
        if (this.entryList.size() == this.maxArraySize) {
            // Moving the largest list entry out keeps every list key below every overflow key.
            MapEntry entry = (MapEntry) this.entryList.remove(this.maxArraySize - 1);
            getOverflowMap().put(entry.key, entry.value);
        }
        this.entryList.add(i, new MapEntry(this, key, value));
        return null;
    }

    public final Object removeArrayEntry(int i) {
        checkMutable();
        Object value = ((MapEntry) this.entryList.remove(i)).value;
        // Refill the array with the smallest overflow entry
        if (!this.overflowEntries.isEmpty()) {
            Iterator it = getOverflowMap().entrySet().iterator();
            final Map.Entry entry = (Map.Entry) it.next();
            // Appending at the end keeps the list sorted, because every overflow key is larger
            // than every list key.
            this.entryList.add(new MapEntry(this, (Comparable) entry.getKey(), entry.getValue()));
            it.remove();
        }
        return value;
    }

    @Override
    public final Object get(Object obj) {
        Comparable comparable = (Comparable) obj;
        int iBinarySearch = binarySearch(comparable);
        if (iBinarySearch >= 0) {
            return ((MapEntry) this.entryList.get(iBinarySearch)).value;
        }
        return this.overflowEntries.get(comparable);
    }

    /**
     * Sum of the list entry hashes plus the overflow map's hash. The overflow part is skipped when
     * it is empty.
     */
    public final int hashCode() {
        int size = this.entryList.size();
        int iHashCode = 0;
        for (int i = 0; i < size; i++) {
            iHashCode += ((MapEntry) this.entryList.get(i)).hashCode();
        }
        return this.overflowEntries.size() > 0 ? iHashCode + this.overflowEntries.hashCode() : iHashCode;
    }

    public final Object put(Object obj, Object obj2) {
        return putEntry((Comparable) obj, obj2);
    }

    public final int size() {
        return this.entryList.size() + this.overflowEntries.size();
    }
}
