/*
 * Translates an androidx WindowInsetsCompat type bitmask into the framework's WindowInsets.Type
 * bitmask. It tests each of eight compat type bits and ORs in the platform counterpart of each bit
 * that is set.
 */
package unnamed;

import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

/** Maps WindowInsetsCompat.Type masks to the platform's WindowInsets.Type masks (API 30+). */
public final class InsetsTypeMapper {
    private InsetsTypeMapper() {
    }

    /**
     * Compat bits that are not listed here are dropped, and 0 maps to 0. For example, statusBars |
     * ime yields WindowInsets.Type.statusBars() | WindowInsets.Type.ime(), with each bit tested on
     * its own, so the result does not depend on the order of the checks.
     */
    public static int toPlatformMask(int typeMask) {
        int result = 0;
        if ((typeMask & WindowInsetsCompat.Type.statusBars()) != 0) {
            result |= WindowInsets.Type.statusBars();
        }
        if ((typeMask & WindowInsetsCompat.Type.navigationBars()) != 0) {
            result |= WindowInsets.Type.navigationBars();
        }
        if ((typeMask & WindowInsetsCompat.Type.captionBar()) != 0) {
            result |= WindowInsets.Type.captionBar();
        }
        if ((typeMask & WindowInsetsCompat.Type.ime()) != 0) {
            result |= WindowInsets.Type.ime();
        }
        if ((typeMask & WindowInsetsCompat.Type.systemGestures()) != 0) {
            result |= WindowInsets.Type.systemGestures();
        }
        if ((typeMask & WindowInsetsCompat.Type.mandatorySystemGestures()) != 0) {
            result |= WindowInsets.Type.mandatorySystemGestures();
        }
        if ((typeMask & WindowInsetsCompat.Type.tappableElement()) != 0) {
            result |= WindowInsets.Type.tappableElement();
        }
        if ((typeMask & WindowInsetsCompat.Type.displayCutout()) != 0) {
            result |= WindowInsets.Type.displayCutout();
        }
        return result;
    }
}
