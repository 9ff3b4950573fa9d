/*
 * Dialog cancel listener whose onCancel deliberately does nothing with the dialog.
 */
package unnamed;

import android.content.DialogInterface;

public final class NoOpCancelListener implements DialogInterface.OnCancelListener {
   @Override
   public final void onCancel(DialogInterface dialog) {
   }
}
