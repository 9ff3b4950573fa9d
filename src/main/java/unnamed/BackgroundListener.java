package unnamed;

import com.google.android.gms.common.api.internal.BackgroundDetector;

/** Play services' BackgroundDetector.BackgroundStateChangeListener. */
public interface BackgroundListener extends BackgroundDetector.BackgroundStateChangeListener {
}
