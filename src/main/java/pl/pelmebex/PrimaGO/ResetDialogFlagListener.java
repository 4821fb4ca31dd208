/*
 * Dismiss listener that clears the activity's authDialogActive flag, so the flag resets however
 * the dialog closes: by button, back key or cancel.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class ResetDialogFlagListener implements DialogInterface.OnDismissListener {
    final SettingsActivity settingsActivity;

    ResetDialogFlagListener(SettingsActivity settingsActivity) {

        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        settingsActivity.authDialogActive = false;
    }
}
