package unnamed;

/** The WebRTC object that posts a FrameProcessor's work (unidentified; DispatchTask does not keep it). */
public final class FrameOwner {
}
