/*
 * Positive-button handler of the check-GSM-number dialog that sends the user to the settings
 * screen through MainActivity.startSettingsActivity.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class CheckGsmOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CheckGsmOkListener(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens settings but, unlike ConfirmClickListener, leaves the keep-screen-on flag as it is.
     */
    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.startSettingsActivity();
    }
}
