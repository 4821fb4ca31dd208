/*
 * When its dialog is dismissed, clears the keep-screen-on flag and cancels the configuration
 * timer, as the cancel handler does.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class PanelDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    PanelDismissListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(final DialogInterface dialogInterface) {
        this.activity.setKeepScreenOn(false);
        this.activity.cancelConfigTimer();
    }
}
