package unnamed;

/** Flutter's PlatformViewsController. */
public final class PlatformViewsController {
    /**
     * Ends a frame's platform-view composition. The embedding stand-in composes no overlay layers
     * or hybrid views, so no layer is left to hide.
     */
    public void finishFrame(boolean isFrameRenderedUsingImageReaders) {
    }
}
