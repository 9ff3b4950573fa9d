/*
 * Holds one event metadata name and value with value-based equality, so two entries with the same
 * pair are equal and hash alike.
 */
package unnamed;

import java.util.Objects;

/** datatransport SQLiteEventStore's Metadata: one name/value pair of an event. */
public final class EventMetadataEntry {
    public final String name;
    public final String value;

    public EventMetadataEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        // Both fields of this entry must be non-null, or equals throws NullPointerException.
        return other instanceof EventMetadataEntry && name.equals(((EventMetadataEntry) other).name)
                && value.equals(((EventMetadataEntry) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
