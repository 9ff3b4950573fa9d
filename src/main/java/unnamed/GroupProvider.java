package unnamed;

/** A graph node holding a GroupFactory. */
public final class GroupProvider extends WiringNode {
    public GroupProvider(GroupFactory factory) {
        super(0, factory);
    }
}
