package unnamed;

/** Work run from DispatchTask kind 14 (unidentified). */
public interface ScheduledWork {
    void perform();
}
