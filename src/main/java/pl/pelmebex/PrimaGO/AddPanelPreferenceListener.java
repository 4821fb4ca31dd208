/*
 * Click handler for the add-panel preference on the settings screen that forwards every click to
 * SettingsActivity.showAddPanelDialog.
 */
package pl.pelmebex.PrimaGO;

import android.preference.Preference;

class AddPanelPreferenceListener implements Preference.OnPreferenceClickListener {


    /**
     * The activity that builds and shows the dialog. It is assigned once in the constructor.
     */
    final SettingsActivity settingsActivity;


    AddPanelPreferenceListener(SettingsActivity activity) {
        this.settingsActivity = activity;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A click opens the add-panel dialog. Returning true consumes the click.
        settingsActivity.showAddPanelDialog();
        return true;
    }
}
