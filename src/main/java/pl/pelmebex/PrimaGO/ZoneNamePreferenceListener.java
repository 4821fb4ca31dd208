package pl.pelmebex.PrimaGO;

import android.preference.Preference;

class ZoneNamePreferenceListener implements Preference.OnPreferenceClickListener {


    final SettingsActivity settingsActivity;


    ZoneNamePreferenceListener(SettingsActivity activity) {
        this.settingsActivity = activity;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens the output-name dialog with index 4, prefilled from the title and summary.
        // Returning true consumes the click.
        settingsActivity.showOutputNameDialog("" + preference.getTitle(), "" + preference.getSummary(), 4);
        return true;
    }
}
