package unnamed;

import com.google.android.gms.tasks.Task;

/** Firebase's heartbeat controller (DefaultHeartBeatController). */
public interface HeartBeatRegistrar {
    Task<Void> registerHeartBeat();
}
