package unnamed;

/** Posted when its name changed; carries the participant. */
public final class FirstTextChangeTask {
    public final ObservableSettings participant;

    public FirstTextChangeTask(ObservableSettings participant) {
        this.participant = participant;
    }
}
