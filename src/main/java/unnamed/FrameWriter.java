/*
 * Forwards HTTP/2 ping frames to an OkHttp Http2Writer.
 */
package unnamed;

import java.io.IOException;

import okhttp3.internal.http2.Http2Writer;

/** Writes an HTTP/2 connection's frames (over OkHttp's Http2Writer). */
public final class FrameWriter {
    public final Http2Writer frames;

    public FrameWriter(Http2Writer frames) {
        this.frames = frames;
    }

    /**
     * The arguments are reordered, because Http2Writer.ping takes the ack flag first and then both
     * payload words.
     */
    public void ping(int payload1, int payload2, boolean ack) throws IOException {
        frames.ping(ack, payload1, payload2);
    }
}
