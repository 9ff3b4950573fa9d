/*
 * Map entry with fixed key and value plus public links to a next and a previous entry; setValue
 * always throws. Only another LinkedEntry with equal key and value counts as equal, and hashCode
 * XORs the two hash codes, so a null key or value makes both methods throw.
 */
package unnamed;

import java.util.Map;

public final class LinkedEntry implements Map.Entry {

    public final Object key;

    public final Object value;

    public LinkedEntry next;

    public LinkedEntry previous;

    public LinkedEntry(Object obj, Object obj2) {
        this.key = obj;
        this.value = obj2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            return (obj instanceof LinkedEntry) && this.key.equals(((LinkedEntry) obj).key) && this.value.equals(((LinkedEntry) obj).value);
        }
        return true;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode() ^ this.key.hashCode();
    }

    @Override
    public final Object setValue(Object obj) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return this.key + "=" + this.value;
    }
}
