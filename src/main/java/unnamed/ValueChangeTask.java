package unnamed;

/** Posted when its permissions changed; carries the participant. */
public final class ValueChangeTask {
    public final ObservableSettings participant;

    public ValueChangeTask(ObservableSettings participant) {
        this.participant = participant;
    }
}
