/*
 * Insets implementation for the platform's consumed-insets state; it ignores view binding and
 * answers visibility by asking the platform insets.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

public class ConsumedWindowInsets extends InsetsImplBase {
    /**
     * Shared compat wrapper around WindowInsets.CONSUMED, built without a view.
     */
    public static final WindowInsetsCompat CONSUMED_INSETS = WindowInsetsCompat.toWindowInsetsCompat(WindowInsets.CONSUMED, null);

    public ConsumedWindowInsets(WindowInsetsCompat insetsCompat, WindowInsets windowInsets) {
        super(insetsCompat, windowInsets);
    }

    @Override
    public final void bindView(View view) {
    }

    @Override
    public boolean isVisible(int i) {
        // The compat type mask is translated to the platform mask before the query.
        return platformInsets.isVisible(InsetsTypeMapper.toPlatformMask(i));
    }
}
