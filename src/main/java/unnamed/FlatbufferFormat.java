/*
 * Singleton marker for the flatbuffer schema encoding; any two FlatbufferFormat instances are
 * equal and share one fixed hash code, so equality depends on type alone.
 */
package unnamed;

public final class FlatbufferFormat extends DataTrackSchemaEncoding {
    public static final FlatbufferFormat INSTANCE = new FlatbufferFormat();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FlatbufferFormat)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return -1518027545;
    }

    @Override
    public String toString() {
        return "Flatbuffer";
    }
}
