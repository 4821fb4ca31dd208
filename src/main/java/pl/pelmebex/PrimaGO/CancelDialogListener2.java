package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

/**
 * A click does nothing here; any closing is left to the dialog.
 */
class CancelDialogListener2 implements DialogInterface.OnClickListener {


    final SettingsActivity settingsActivity;


    CancelDialogListener2(SettingsActivity activity) {
        this.settingsActivity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int btnpos) {
    }
}
