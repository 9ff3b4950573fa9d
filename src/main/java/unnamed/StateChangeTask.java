package unnamed;

import io.livekit.android.room.participant.Participant;

/** Posted when the participant's state changed: the new state, then the old one. */
public final class StateChangeTask {
    public final ObservableSettings participant;
    public final Participant.State newState;
    public final Participant.State oldState;

    public StateChangeTask(ObservableSettings participant, Participant.State newState, Participant.State oldState) {
        this.participant = participant;
        this.newState = newState;
        this.oldState = oldState;
    }
}
