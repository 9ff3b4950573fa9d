package unnamed;

/** Firebase's DelegatingScheduledFuture.Completer: completes the scheduled future. */
public interface TaskCallback {
    void set(Object value);

    void setException(Throwable e);
}
