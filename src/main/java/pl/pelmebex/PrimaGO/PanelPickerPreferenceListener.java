/*
 * Click handler for the panel preference that passes the activity and the clicked preference to
 * the static SettingsActivity.openPanelPicker.
 */
package pl.pelmebex.PrimaGO;

import android.preference.Preference;

class PanelPickerPreferenceListener implements Preference.OnPreferenceClickListener {


    /**
     * Passed as the first argument of the static call on every click.
     */
    final SettingsActivity settingsActivity;


    PanelPickerPreferenceListener(SettingsActivity activity) {
        this.settingsActivity = activity;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens the panel picker and consumes the click.
        SettingsActivity.openPanelPicker(settingsActivity, preference);
        return true;
    }
}
