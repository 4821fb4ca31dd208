/*
 * Dialog button handler that opens the settings screen and then clears the main activity's
 * keep-screen-on flag, for any button.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.startSettingsActivity();
        this.activity.setKeepScreenOn(false);
    }
}
