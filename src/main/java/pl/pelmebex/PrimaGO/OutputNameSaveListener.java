/*
 * Validates and saves the name typed for one output of the current panel when the dialog's save
 * button is clicked. A name shorter than five characters shows an error dialog and leaves this
 * dialog open. Otherwise the keyboard is hidden, the name goes to the panel database, a preference
 * and the matching summary in SettingsActivity, and the dialog is dismissed.
 */
package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import pl.pelmebex.PRiMAgo.R;

/**
 * Save handler for the output-name dialog. outputNum 1..4 selects which output's name is
 * written to the database, the "outNName" preference and the summary.
 */
class OutputNameSaveListener implements  View.OnClickListener {


    final SettingsActivity settingsActivity;
    final EditText input;
    /**
     * outputNum picks the branch, and the keys out1Name to out4Name and the setters setOutputA to
     * setOutputD follow the same numbering.
     */
    final int outputNum;
    final AlertDialog dialog;


    OutputNameSaveListener(SettingsActivity activity, EditText text, int outputNum, AlertDialog dialog) {
        this.settingsActivity = activity;
        this.input = text;
        this.outputNum = outputNum;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        // Length counts characters as typed, spaces included, so "abcd" is rejected and "abcde"
        // accepted. This path does not dismiss, so the user can correct the text.
        if (input.getText().length() < 5)
            settingsActivity.showErrorDialog(settingsActivity.getResources().getString(R.string.out_name_too_short_error));
        else {
            settingsActivity.hideKeyboard(view);
            if (outputNum == 1) {
                // The same three writes repeat in each branch. Concatenating with "" turns the
                // Editable into a String, and apply() saves the preference asynchronously.
                settingsActivity.dataStore.setOutputA(settingsActivity.currentPanel, "" + input.getText());
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext);
                settings.edit().putString("out1Name", "" + input.getText()).apply();
                settingsActivity.out1NamePref.setSummary("" + input.getText());
             }

            if (outputNum == 2) {
                settingsActivity.dataStore.setOutputB(settingsActivity.currentPanel, "" + input.getText());
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext);
                settings.edit().putString("out2Name", "" + input.getText()).apply();
                settingsActivity.out2NamePref.setSummary("" + input.getText());
             }

            if (outputNum == 3) {
                settingsActivity.dataStore.setOutputC(settingsActivity.currentPanel, "" + input.getText());
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext);
                settings.edit().putString("out3Name", "" + input.getText()).apply();
                settingsActivity.out3NamePref.setSummary("" + input.getText());
             }

             // An outputNum outside 1..4 saves nothing but still clears focus and dismisses.
             if (outputNum == 4) {
                settingsActivity.dataStore.setOutputD(settingsActivity.currentPanel, "" + input.getText());
                 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext);
                 settings.edit().putString("out4Name", "" + input.getText()).apply();
                 settingsActivity.out4NamePref.setSummary("" + input.getText());
             }

                // The keyboard is hidden a second time, this time from the text field, before the
                // dialog closes.
                settingsActivity.hideKeyboard(input);
            dialog.dismiss();
        }
    }
}
