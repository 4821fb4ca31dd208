/*
 * Dismiss handler that clears the main activity's keep-screen-on flag whenever its dialog closes,
 * however it was closed.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class DismissHideListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    DismissHideListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(final DialogInterface dialogInterface) {
        this.activity.setKeepScreenOn(false);
    }
}
