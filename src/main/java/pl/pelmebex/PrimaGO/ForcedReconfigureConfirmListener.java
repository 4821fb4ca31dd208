package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class ForcedReconfigureConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ForcedReconfigureConfirmListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.logMessage("showForcedReconfigureDialog() dismiss");
        // Confirming stops the config timer, while the dismiss button cancels it. Both clear
        // forceReconfigure, so the next panel selection checks configuration.
        this.activity.stopConfigTimer();
        this.activity.setKeepScreenOn(false);
        this.activity.forceReconfigure = false;
    }
}
