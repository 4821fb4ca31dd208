/*
 * Negative-button listener of the PIN dialog in settings. It is built with a SettingsActivity, and
 * its onClick body is empty.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

/**
 * Button handler with no action. The platform's dialog button handling closes the dialog.
 */
class PinDialogCancelListener implements DialogInterface.OnClickListener {
    final SettingsActivity settingsActivity;

    PinDialogCancelListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
