package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class ConsumedWindowInsets extends InsetsImplBase {
    /**
     * Shared instance that wraps the platform's already-consumed insets.
     */
    public static final InsetsCompat CONSUMED_INSETS = InsetsCompat.toInsetsCompat(null, WindowInsets.CONSUMED);

    public ConsumedWindowInsets(InsetsCompat insetsCompat, WindowInsets windowInsets) {
        super(insetsCompat, windowInsets);
    }

    @Override
    public final void bindView(View view) {
    }

    @Override
    public boolean isVisible(int i) {
        return platformInsets.isVisible(InsetsTypeMapper.toPlatformMask(i));
    }
}
