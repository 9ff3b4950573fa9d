package unnamed;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlinx.coroutines.CoroutineScope;

/**
 * A participant of the library copies (LiveKit's Participant): its observed properties post
 * their change events (ChangeObserver) to [dispatcher] in [scope].
 */
public class ObservableSettings {
    /**
     * The participant's delegated properties in declaration order: participantInfo, identity,
     * state, audioLevel, isSpeaking, name, metadata, attributes, agentAttributes, permissions,
     * connectionQuality, lastSpokeAt. Only lastSpokeAt (11) is delegated to a field here.
     */
    public static final KProperty[] PROPERTIES = new KProperty[12];

    static {
        PROPERTIES[11] = Reflection.mutableProperty1(new MutablePropertyReference1Impl(
            ObservableSettings.class, "lastSpokeAt", "getLastSpokeAt()Ljava/lang/Long;", 0));
    }

    public final EventDispatcher dispatcher = new EventDispatcher();
    public final CoroutineScope scope;
    /** When the participant last started speaking (epoch ms), or null. */
    public final ObservedProperty timestamp = new ObservedProperty(null);

    public ObservableSettings(CoroutineScope scope) {
        this.scope = scope;
    }

    public final Long getLastSpokeAt() {
        return (Long) timestamp.getValue(PROPERTIES[11]);
    }
}
