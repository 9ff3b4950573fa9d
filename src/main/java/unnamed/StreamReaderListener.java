package unnamed;

/** Told by LiveKit's Rust library of incoming data streams (its IncomingDataStreamManager delegate). */
public interface StreamReaderListener {
    void onTextStreamOpened(FfiTextStreamReader reader, String sender);

    void onByteStreamOpened(FfiByteStreamReader reader, String sender);

    void onStreamEvent(String event, String sender);
}
