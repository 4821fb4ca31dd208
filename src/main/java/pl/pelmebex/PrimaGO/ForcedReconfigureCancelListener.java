/*
 * Button handler for the forced-reconfigure dialog. It logs, stops the config timer, lets the
 * screen turn off and clears forceReconfigure.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class ForcedReconfigureCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ForcedReconfigureCancelListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        // Logs the same text as ContactingCancelListener, so the log does not tell the two buttons
        // apart.
        this.activity.logMessage("showForcedReconfigureDialog() dismiss");
        // This button stops the config timer, while the contacting dialog's cancel button
        // cancels it. Both clear forceReconfigure, so the next panel selection checks
        // configuration.
        this.activity.stopConfigTimer();
        this.activity.setKeepScreenOn(false);
        this.activity.forceReconfigure = false;
    }
}
