package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the plugin's activity: started, it is the foreground (unless finishing); stopped, the
 * foreground ends as on a detach (the generation is bumped and, when no video session is live, the
 * video reconciled).
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public final VideoPlugin plugin;

    public ActivityLifecycleTracker(VideoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity != plugin.activity || plugin.coordinator == null) return;
        plugin.coordinator.foreground = !activity.isFinishing();
        if (plugin.coordinator.foreground) plugin.generation.active = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity != plugin.activity || plugin.coordinator == null) return;
        plugin.generation.active = false;
        plugin.generation.count = plugin.generation.count + 1;
        plugin.coordinator.foreground = false;
        if (!plugin.coordinator.canUseCamera()) plugin.coordinator.reconcileVideo();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
