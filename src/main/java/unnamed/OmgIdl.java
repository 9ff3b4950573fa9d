/*
 * Stateless singleton encoding value: every OmgIdl instance equals every other, and all share one
 * fixed hash code and the text OmgIdl.
 */
package unnamed;

public final class OmgIdl extends DataTrackSchemaEncoding {

    public static final OmgIdl INSTANCE = new OmgIdl();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OmgIdl)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return -572952938;
    }

    @Override
    public final String toString() {
        return "OmgIdl";
    }
}
