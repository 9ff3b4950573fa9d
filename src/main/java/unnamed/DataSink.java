package unnamed;

import java.io.Closeable;
import java.io.Flushable;

/** A receiver of bytes (okio's Sink): flushed and closed. */
public interface DataSink extends Closeable, Flushable {
}
