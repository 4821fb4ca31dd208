/*
 * Positive-button listener for the output-name dialog, built with a SettingsActivity, whose
 * onClick body is empty.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

/**
 * A click does nothing here; any closing is left to the dialog.
 */
class OutputNameOkListener implements DialogInterface.OnClickListener {


    final SettingsActivity settingsActivity;


    OutputNameOkListener(SettingsActivity activity) {
        this.settingsActivity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int btnpos) {
    }
}
