/*
 * Click handler that sets a checkbox preference to a fixed value chosen at construction, hides the
 * keyboard and dismisses the activity's authentication dialog.
 */
package pl.pelmebex.PrimaGO;

import android.preference.CheckBoxPreference;
import android.view.View;

class AuthToggleClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;
    final boolean checked;
    final CheckBoxPreference checkPreference;

    AuthToggleClickListener(SettingsActivity settingsActivity, boolean checked, CheckBoxPreference checkPreference) {
        this.settingsActivity = settingsActivity;
        this.checked = checked;
        this.checkPreference = checkPreference;
    }

    @Override
    public void onClick(View v) {
        // Both branches hide the keyboard and close authDialog; only the value written to the
        // checkbox differs, and no shared preference is touched here.
        if (checked) {
            checkPreference.setChecked(true);
            settingsActivity.hideKeyboard(v);
            settingsActivity.authDialog.dismiss();
        } else {
            checkPreference.setChecked(false);
            settingsActivity.hideKeyboard(v);
            settingsActivity.authDialog.dismiss();
        }
    }
}
