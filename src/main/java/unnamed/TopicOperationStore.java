package unnamed;

import android.content.SharedPreferences;

import java.util.ArrayDeque;

/** Firebase messaging's SharedPreferencesQueue of topic operations: the queue and where it is saved. */
public final class TopicOperationStore {
    public final ArrayDeque<String> contents = new ArrayDeque<>();
    public final SharedPreferences store;

    public TopicOperationStore(SharedPreferences store) {
        this.store = store;
    }
}
