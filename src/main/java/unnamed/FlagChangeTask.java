package unnamed;

/** Posted when whether it is speaking changed; carries the participant. */
public final class FlagChangeTask {
    public final ObservableSettings participant;

    public FlagChangeTask(ObservableSettings participant) {
        this.participant = participant;
    }
}
