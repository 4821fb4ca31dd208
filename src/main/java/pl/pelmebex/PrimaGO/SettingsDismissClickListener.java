/*
 * Click handler for a view button that hides the soft keyboard through the clicked view and then
 * dismisses the given alert dialog.
 */
package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;
import android.view.View;

class SettingsDismissClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;
    final AlertDialog dialog;

    SettingsDismissClickListener(SettingsActivity settingsActivity, AlertDialog dialog) {

        this.settingsActivity = settingsActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.hideKeyboard(v);
        dialog.dismiss();
    }
}
