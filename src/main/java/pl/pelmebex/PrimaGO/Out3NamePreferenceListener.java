/*
 * Preference click handler for the third output's name, forwarding to
 * SettingsActivity.showOutputNameDialog.
 */
package pl.pelmebex.PrimaGO;

import android.preference.Preference;

class Out3NamePreferenceListener implements Preference.OnPreferenceClickListener {


    /**
     * The target of every click. It is assigned once in the constructor and never replaced.
     */
    final SettingsActivity settingsActivity;


    Out3NamePreferenceListener(SettingsActivity activity) {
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
