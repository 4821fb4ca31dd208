package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class ForcedReconfigureDismissClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ForcedReconfigureDismissClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.logMessage("showForcedReconfigureDialog() dismiss");
        // Unlike confirming, this cancels the config timer. The forced flag is still cleared, so
        // the panel listener does not restart communication.
        this.activity.cancelConfigTimer();
        this.activity.setKeepScreenOn(false);
        this.activity.forceReconfigure = false;
    }
}
