package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;

/** Marks a Java collection as read-only for Kotlin. */
public interface MappedMarker extends KMappedMarker {
}
