package unnamed;

/** Handles a stream opened for its topic; sender is the identity of the participant sending it. */
public interface StreamHandler {
    void onStream(StreamReceiver receiver, String sender);
}
