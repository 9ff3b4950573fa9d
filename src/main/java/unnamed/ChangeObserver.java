/*
 * Change callback for values held by an ObservableSettings, with the value kind picked by an
 * integer code. Each call gets two values of one kind and compares them. Only when they differ
 * does it post a matching task to the owner's dispatcher under the owner's scope. Every branch
 * returns Unit.
 */
package unnamed;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import io.livekit.android.room.participant.Participant;
import io.livekit.android.room.participant.ParticipantPermission;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * The kind passed to the constructor must match the types later delivered to invoke, or the casts
 * fail with ClassCastException.
 */
public final class ChangeObserver extends Lambda implements Function2 {
    public final int kind;
    public final ObservableSettings owner;

    public ChangeObserver(ObservableSettings observableSettings, int i) {
        super(2);
        this.kind = i;
        this.owner = observableSettings;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        ObservableSettings settings = this.owner;
        // Codes 0 to 4 have their own branches; every other code takes the Participant.State
        // branch.
        switch (this.kind) {
            case 0: {
                Map map = (Map) obj;
                Map map2 = (Map) obj2;
                if (!map.equals(map2)) {
                    // Iterating the union of both key sets catches keys present in only one map.
                    Set keys = CollectionsKt.union(map.keySet(), map2.keySet());
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    for (Object obj3 : keys) {
                        // get treats a missing key and a null value alike, so {a=null} against {}
                        // is unequal as maps yet yields no differing key and posts nothing.
                        if (!Equality.areEqual(map.get(obj3), map2.get(obj3))) {
                            Object obj4 = map.get(obj3);
                            if (obj4 == null) {
                                // Each differing key keeps the first map's value, with null
                                // recorded as an empty string; the diff only decides whether a
                                // task is posted.
                                obj4 = "";
                            }
                            linkedHashMap.put(obj3, obj4);
                        }
                    }
                    if (!linkedHashMap.isEmpty()) {
                        settings.dispatcher.post(new MapChangeTask(settings), settings.scope);
                    }
                }
                return unit;
            }
            case 1: {
                boolean booleanValue = ((Boolean) obj).booleanValue();
                boolean booleanValue2 = ((Boolean) obj2).booleanValue();
                if (booleanValue != booleanValue2) {
                    settings.dispatcher.post(new FlagChangeTask(settings), settings.scope);
                    // When the flag flips and the first value is true, the current time in epoch
                    // milliseconds is stored through the delegate at PROPERTIES[11].
                    if (booleanValue) {
                        settings.timestamp.setValue(ObservableSettings.PROPERTIES[11], Long.valueOf(new Date().getTime()));
                    }
                }
                return unit;
            }
            case 2: {
                String str = (String) obj;
                String str2 = (String) obj2;
                if (!Equality.areEqual(str, str2)) {
                    settings.dispatcher.post(new FirstTextChangeTask(settings), settings.scope);
                }
                return unit;
            }
            case 3: {
                String str3 = (String) obj;
                String str4 = (String) obj2;
                if (!Equality.areEqual(str3, str4)) {
                    settings.dispatcher.post(new SecondTextChangeTask(settings), settings.scope);
                }
                return unit;
            }
            case 4: {
                ParticipantPermission observedValue = (ParticipantPermission) obj;
                ParticipantPermission observedValue2 = (ParticipantPermission) obj2;
                if (!Equality.areEqual(observedValue, observedValue2)) {
                    settings.dispatcher.post(new ValueChangeTask(settings), settings.scope);
                }
                return unit;
            }
            default: {
                Participant.State stateKind = (Participant.State) obj;
                Participant.State stateKind2 = (Participant.State) obj2;
                // States are compared by reference, and only this branch hands both values to its
                // task.
                if (stateKind != stateKind2) {
                    settings.dispatcher.post(new StateChangeTask(settings, stateKind, stateKind2), settings.scope);
                }
                return unit;
            }
        }
    }
}
