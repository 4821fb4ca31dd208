/*
 * Cancel-button handler for the add-panel dialog that asks SettingsActivity to hide the soft
 * keyboard for the given text field and then dismisses the dialog.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Hides the keyboard for the text field before dismissing, while the field is still attached to
 * the dialog.
 */
class AddPanelCancelListener implements DialogInterface.OnClickListener {
    /**
     * Used only to reach hideKeyboard and set once in the constructor.
     */
    final SettingsActivity settingsActivity;
    final EditText textField;

    AddPanelCancelListener(SettingsActivity settingsActivity, EditText textField) {
        this.settingsActivity = settingsActivity;
        this.textField = textField;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        settingsActivity.hideKeyboard(textField);
        dialog.dismiss();
    }
}
