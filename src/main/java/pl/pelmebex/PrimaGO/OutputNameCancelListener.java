/*
 * Button handler for the output-name dialog. It holds the dialog's text field so hideKeyboard can
 * act on it before the dialog is dismissed.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Clears focus from the input field, then dismisses the dialog, whichever button was pressed.
 */
class OutputNameCancelListener implements DialogInterface.OnClickListener {



    final SettingsActivity settingsActivity;
    /**
     * The dialog's own input field, passed to hideKeyboard.
     */
    final EditText input;


    OutputNameCancelListener(SettingsActivity activity, EditText text) {
        this.settingsActivity = activity;
        this.input = text;
    }


    @Override
    public void onClick(DialogInterface dialog, int btnpos) {
        settingsActivity.hideKeyboard(input);
        dialog.dismiss();
    }
}
