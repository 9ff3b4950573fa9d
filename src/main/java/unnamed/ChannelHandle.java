package unnamed;

/** The channel ChannelContinuation keeps across a suspension (nothing calls a member of it). */
public interface ChannelHandle {
}
