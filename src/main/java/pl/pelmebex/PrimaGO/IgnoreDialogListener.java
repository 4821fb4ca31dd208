/*
 * Dialog button handler with an empty click action, so pressing its button runs no code of its own
 * for any button position.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class IgnoreDialogListener implements DialogInterface.OnClickListener {


    final SettingsActivity settingsActivity;


    IgnoreDialogListener(SettingsActivity activity) {
        this.settingsActivity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int btnpos) {
    }
}
