package unnamed

/** The observed state of one side of the room; its [store] holds the latest value as a flow. */
class ParticipantState {
    @JvmField val store = StateStore()
}
