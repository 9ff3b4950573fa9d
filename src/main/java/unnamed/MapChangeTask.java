package unnamed;

/** Posted when its attributes changed; carries the participant. */
public final class MapChangeTask {
    public final ObservableSettings participant;

    public MapChangeTask(ObservableSettings participant) {
        this.participant = participant;
    }
}
