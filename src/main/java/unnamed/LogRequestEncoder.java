/*
 * Encodes a log batch by adding its logRequests under the field logRequest. The arguments must be
 * a LogBatchImpl and an EncoderContext, or the casts throw ClassCastException.
 */
package unnamed;

import java.io.IOException;

public final class LogRequestEncoder implements ValueEncoder {

    public static final LogRequestEncoder INSTANCE = new LogRequestEncoder();
    public static final FieldKey logRequest = FieldKey.of("logRequest");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ((EncoderContext) obj2).add(logRequest, ((LogBatchImpl) ((LogBatch) obj)).logRequests);
    }
}
