package unnamed;

/** How a LiveKit data track's payload schema is encoded (LiveKit's sealed DataTrackSchemaEncoding). */
public abstract class DataTrackSchemaEncoding {
}
