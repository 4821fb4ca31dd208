/*
 * When its dialog is cancelled, clears the main activity's keep-screen-on flag and then cancels
 * its configuration timer.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class PanelCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    PanelCancelListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onCancel(final DialogInterface dialogInterface) {
        this.activity.setKeepScreenOn(false);
        this.activity.cancelConfigTimer();
    }
}
