package unnamed;

/**
 * The device's window-layout information (androidx.window.extensions.layout.WindowLayoutInfo, which
 * the device provides and no package here serves). Nothing calls a member of it.
 */
public final class WindowLayoutInfo {
}
