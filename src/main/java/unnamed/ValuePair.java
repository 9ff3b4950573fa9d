/*
 * Holds two values as public fields and makes equality, hashing and text depend on both, so pairs
 * with equal parts match as map or set keys.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Two values, compared by both (kotlin.Pair's behaviour, with its parts as fields). */
public final class ValuePair {
    public final Object first;
    public final Object second;

    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ValuePair)) {
            return false;
        }
        ValuePair pair = (ValuePair) other;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the first
        // part.
        return Intrinsics.areEqual(this.first, pair.first) && Intrinsics.areEqual(this.second, pair.second);
    }

    @Override
    public int hashCode() {
        // A null part hashes as 0; parts hashing to 1 and 2 give 1 * 31 + 2 = 33.
        return (this.first == null ? 0 : this.first.hashCode()) * 31 + (this.second == null ? 0 : this.second.hashCode());
    }

    @Override
    public String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
