package unnamed;

import java.io.IOException;
import java.net.Socket;

import okhttp3.internal.http2.ErrorCode;

/** An HTTP/2 connection (OkHttp's Http2Connection): its frame writer and socket. */
public final class Http2Session {
    public final FrameWriter writer;
    public final Socket socket;

    public Http2Session(FrameWriter writer, Socket socket) {
        this.writer = writer;
        this.socket = socket;
    }

    /**
     * Fails the connection: sends GOAWAY with the connection error code (given as ordinal + 1),
     * then closes the writer and the socket. The stream code and the cause end nothing else here.
     */
    public void failConnection(int connectionCode, int streamCode, IOException cause) {
        try {
            writer.frames.goAway(0, ErrorCode.values()[connectionCode - 1], ByteUtils.EMPTY);
        } catch (IOException ignored) {
        }
        try {
            writer.frames.close();
        } catch (IOException ignored) {
        }
        HttpUtils.closeQuietly(socket);
    }
}
