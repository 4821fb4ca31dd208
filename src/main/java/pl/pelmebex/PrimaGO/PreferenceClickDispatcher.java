package pl.pelmebex.PrimaGO;

import android.preference.Preference;

class PreferenceClickDispatcher implements Preference.OnPreferenceClickListener {


    final SettingsActivity settingsActivity;


    PreferenceClickDispatcher(SettingsActivity activity) {
        this.settingsActivity = activity;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens the phone-number dialog for the clicked preference and consumes the click.
        SettingsActivity.openPanelPicker(settingsActivity, preference);
        return true;
    }
}
