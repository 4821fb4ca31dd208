/*
 * Dialog button handler that only clears the main activity's keep-screen-on flag, whichever button
 * was pressed.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class HideClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    HideClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.setKeepScreenOn(false);
    }
}
