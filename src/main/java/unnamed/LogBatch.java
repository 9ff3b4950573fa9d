package unnamed;

/** datatransport cct's BatchedLogRequest. */
public abstract class LogBatch {
}
