package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog, for example with back, releases the keep-screen-on flag.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    ProgressCancelListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onCancel(final DialogInterface dialogInterface) {
        this.activity.setKeepScreenOn(false);
    }
}
