package unnamed;

import android.content.Intent;

/**
 * Single-method interface, so a lambda can implement it.
 */
public interface ActivityResultListener {
    /** Called with the request code, the result code and the data of a finished activity. */
    boolean onActivityResult(int requestCode, int resultCode, Intent intent);
}
