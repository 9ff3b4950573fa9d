/*
 * Holds a batch's list of log requests.
 */
package unnamed;

import java.util.List;

/** datatransport cct's AutoValue_BatchedLogRequest: its log requests. */
public final class LogBatchImpl extends LogBatch {
    public final List logRequests;

    public LogBatchImpl(List logRequests) {
        // Null is refused at construction, so logRequests is never null.
        if (logRequests == null) {
            throw new NullPointerException("Null logRequests");
        }
        this.logRequests = logRequests;
    }
}
