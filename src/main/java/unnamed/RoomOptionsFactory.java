/*
 * A graph node of kind 0 whose get never reads its source and builds a new RoomOptions on every
 * call.
 */
package unnamed;

import io.livekit.android.RoomOptions;

/** The room's options: LiveKit's defaults. */
public final class RoomOptionsFactory extends WiringNode {
    public RoomOptionsFactory(ValueProvider source) {
        super(0, source);
    }

    @Override
    public Object get() {
        return new RoomOptions();
    }
}
