/*
 * Button handler for the contacting dialog. It logs, cancels the activity's config timer, lets the
 * screen turn off and clears forceReconfigure.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class ContactingCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ContactingCancelListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        // Logs the same text as ForcedReconfigureCancelListener, so the log does not tell the two
        // buttons apart.
        this.activity.logMessage("showForcedReconfigureDialog() dismiss");
        // Unlike the forced-reconfigure dialog's button, this cancels the config timer. The forced
        // flag is still cleared, so the panel listener does not restart communication.
        this.activity.cancelConfigTimer();
        this.activity.setKeepScreenOn(false);
        this.activity.forceReconfigure = false;
    }
}
