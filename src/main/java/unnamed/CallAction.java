/*
 * Lists call actions, each with a code equal to its declaration position, 0 through 17. ENTRIES
 * caches values(), since every values() call returns a fresh copy of the array.
 */
package unnamed;

public enum CallAction {
    CONFIGURE(0),
    ENROLL(1),
    REFRESH(2),
    START(3),
    ANSWER(4),
    DECLINE(5),
    CANCEL(6),
    END(7),
    MUTE(8),
    SPEAKER(9),
    REQUEST_VIDEO(10),
    ACCEPT_VIDEO(11),
    DECLINE_VIDEO(12),
    STOP_VIDEO(13),
    SET_CAMERA(14),
    SWITCH_CAMERA(15),
    START_VIDEO(16),
    LOGOUT(17);

    public static final IndexedFunction FACTORY = new IndexedFunction(22);

    public static final CallAction[] ENTRIES = values();

    public final int code;

    CallAction(int i) {
        this.code = i;
    }
}
