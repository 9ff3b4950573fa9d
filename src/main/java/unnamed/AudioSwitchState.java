package unnamed;

/** The life cycle of an audio switch session: stopped, started (scanning devices), activated (routing audio). */
public enum AudioSwitchState {
    STOPPED,
    STARTED,
    ACTIVATED
}
