package unnamed;

import kotlin.reflect.KProperty;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** A delegated property kept in a state flow, so that its changes can be observed. */
public final class ObservedProperty {
    public final MutableStateFlow<Object> flow;

    public ObservedProperty(Object initial) {
        this.flow = StateFlowKt.MutableStateFlow(initial);
    }

    public Object getValue(KProperty<?> property) {
        return flow.getValue();
    }

    public void setValue(KProperty<?> property, Object value) {
        flow.setValue(value);
    }
}
