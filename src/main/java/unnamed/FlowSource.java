package unnamed;

import kotlin.coroutines.Continuation;

/** Owner of the suspending collect that ChannelContinuation re-enters (the library is not identified). */
public interface FlowSource {
    Object collect(Collector collector, Continuation continuation);
}
