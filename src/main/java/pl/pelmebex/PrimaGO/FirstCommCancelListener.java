/*
 * Holds a MainActivity only to call setKeepScreenOn(false) when the dialog this listener is set on
 * is cancelled.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class FirstCommCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    FirstCommCancelListener(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancelling through back or an outside touch clears the keep-screen-on flag.
     */
    public void onCancel(final DialogInterface dialogInterface) {
        this.activity.setKeepScreenOn(false);
    }
}
