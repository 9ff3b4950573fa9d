package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

/** Base of the per-API insets implementations: holds the platform insets it wraps. */
public abstract class InsetsImplBase {
    public final WindowInsetsCompat host;

    public final WindowInsets platformInsets;

    public InsetsImplBase(WindowInsetsCompat host, WindowInsets platformInsets) {
        this.host = host;
        this.platformInsets = platformInsets;
    }

    /** Takes the root view's bounds from view. */
    public abstract void bindView(View view);

    /** Whether the insets of the given compat type mask are visible. */
    public abstract boolean isVisible(int typeMask);
}
