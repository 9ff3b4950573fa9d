package unnamed;

import java.util.List;

/** A list of SDP fields written in order (the media descriptions). */
public final class FieldGroup {
    public List fields;
}
