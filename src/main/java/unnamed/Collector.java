package unnamed;

/** The collector ChannelContinuation keeps across a suspension (nothing calls a member of it). */
public interface Collector {
}
