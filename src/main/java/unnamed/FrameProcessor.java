package unnamed;

/** A video frame step of WebRTC run from DispatchTask kind 13 (unidentified). */
public interface FrameProcessor {
    void process();
}
