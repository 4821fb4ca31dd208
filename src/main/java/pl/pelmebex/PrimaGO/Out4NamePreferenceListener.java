/*
 * Preference click handler for the fourth output's name, forwarding to
 * SettingsActivity.showOutputNameDialog.
 */
package pl.pelmebex.PrimaGO;

import android.preference.Preference;

class Out4NamePreferenceListener implements Preference.OnPreferenceClickListener {


    /**
     * The target of every click. It is assigned once in the constructor and never replaced.
     */
    final SettingsActivity settingsActivity;


    Out4NamePreferenceListener(SettingsActivity activity) {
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
