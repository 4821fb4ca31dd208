package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

/**
 * Holds a MainActivity only to call setKeepScreenOn(false) whenever the dialog this listener is
 * set on is dismissed.
 */
class FirstCommDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    FirstCommDismissListener(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on every dismissal, whatever the cause, and clears the keep-screen-on flag.
     */
    public void onDismiss(final DialogInterface dialogInterface) {
        this.activity.setKeepScreenOn(false);
    }
}
