package unnamed;

/** Posted when its metadata changed; carries the participant. */
public final class SecondTextChangeTask {
    public final ObservableSettings participant;

    public SecondTextChangeTask(ObservableSettings participant) {
        this.participant = participant;
    }
}
