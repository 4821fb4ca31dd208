package pl.pelmebex.PrimaGO;

import android.preference.Preference;

class PartitionNamePreferenceListener implements Preference.OnPreferenceClickListener {


    final SettingsActivity settingsActivity;


    PartitionNamePreferenceListener(SettingsActivity activity) {
        this.settingsActivity = activity;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens the output-name dialog with index 3, prefilled from the title and summary.
        // Returning true consumes the click.
        settingsActivity.showOutputNameDialog("" + preference.getTitle(), "" + preference.getSummary(), 3);
        return true;
    }
}
