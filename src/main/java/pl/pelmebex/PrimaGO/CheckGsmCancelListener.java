/*
 * Holds a MainActivity only so setKeepScreenOn(false) can run. An AlertDialog button press
 * dismisses without cancelling, so this listener does not fire for buttons.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

/**
 * Cancelling the check-GSM-number dialog, for example with back, releases the keep-screen-on flag.
 */
class CheckGsmCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    CheckGsmCancelListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onCancel(final DialogInterface dialogInterface) {
        this.activity.setKeepScreenOn(false);
    }
}
