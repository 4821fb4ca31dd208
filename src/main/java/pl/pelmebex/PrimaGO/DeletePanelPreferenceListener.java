/*
 * Click handler for the delete-panel preference that forwards every click to
 * SettingsActivity.confirmDeletePanel.
 */
package pl.pelmebex.PrimaGO;

import android.preference.Preference;

class DeletePanelPreferenceListener implements Preference.OnPreferenceClickListener {


    /**
     * The activity that shows the confirmation. It is assigned once in the constructor.
     */
    final SettingsActivity settingsActivity;


    DeletePanelPreferenceListener(SettingsActivity activity) {
        this.settingsActivity = activity;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A click asks the user to confirm deleting the panel. Returning true consumes the click.
        settingsActivity.confirmDeletePanel();
        return true;
    }
}
