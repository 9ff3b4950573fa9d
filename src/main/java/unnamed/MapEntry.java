/*
 * A mutable key-value pair bound to its SmallSortedMap: reads are plain, and writes first ask the
 * map whether it may still change.
 */
package unnamed;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/** An entry of SmallSortedMap's sorted list; setting its value goes through the map's mutability check. */
public final class MapEntry implements Map.Entry {
    public final SmallSortedMap map;

    public final Comparable key;

    public Object value;

    public MapEntry(SmallSortedMap map, Comparable key, Object value) {
        this.map = map;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return this.key;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public Object setValue(Object newValue) {
        // Checked before the write, so a refused check leaves the old value in place.
        this.map.checkMutable();
        Object oldValue = this.value;
        this.value = newValue;
        return oldValue;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Any Map.Entry with an equal key and value counts as equal, whatever its class.
        if (!(other instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) other;
        return Intrinsics.areEqual(this.key, entry.getKey()) && Intrinsics.areEqual(this.value, entry.getValue());
    }

    @Override
    public int hashCode() {
        // Key hash XOR value hash, with null as 0, matching the Map.Entry contract so that equal
        // entries hash alike.
        return (this.key == null ? 0 : this.key.hashCode()) ^ (this.value == null ? 0 : this.value.hashCode());
    }

    @Override
    public String toString() {
        return this.key + "=" + this.value;
    }
}
