/*
 * Dialog button handler with an empty click body, so the button does nothing beyond the dialog's
 * own behaviour.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
    }
}
