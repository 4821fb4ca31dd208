package pl.pelmebex.PrimaGO;

import android.preference.Preference;

class ResetPreferenceListener implements Preference.OnPreferenceClickListener {


    final SettingsActivity settingsActivity;


    ResetPreferenceListener(SettingsActivity activity) {
        this.settingsActivity = activity;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A click opens the add-panel dialog, whatever the class name says. Returning true
        // consumes the click.
        settingsActivity.showAddPanelDialog();
        return true;
    }
}
