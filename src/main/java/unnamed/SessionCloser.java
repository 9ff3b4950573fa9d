/*
 * Closeable that ties a source and a sink to a StreamExchange; close only calls complete(true,
 * true, null) on the exchange and does not touch the source or sink.
 */
package unnamed;

import java.io.Closeable;

public final class SessionCloser implements Closeable {

    public final StreamExchange exchange;

    public final ByteSource source;

    public final BufferedSink sink;

    public SessionCloser(ByteSource source, BufferedSink sink, StreamExchange exchange) {
        this.exchange = exchange;
        this.source = source;
        this.sink = sink;
    }

    @Override
    public final void close() {
        this.exchange.complete(true, true, null);
    }
}
