// Stand-in for Flutter's embedding: io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener.
package unnamed;

/** Receives the result of a runtime permission request; true when it handled it. */
public interface RequestPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
