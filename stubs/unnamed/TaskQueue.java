// Stand-in for Flutter's embedding: io.flutter.plugin.common.BinaryMessenger.TaskQueue.
package unnamed;

/** Marker type; the stand-in runs every handler on the main looper. */
public interface TaskQueue {}
