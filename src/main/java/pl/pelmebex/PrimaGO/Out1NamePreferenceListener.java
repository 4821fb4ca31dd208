/*
 * Preference click handler that passes the clicked preference's title and summary, converted to
 * strings, to showOutputNameDialog.
 */
package pl.pelmebex.PrimaGO;

import android.preference.Preference;

/**
 * Opens the output name dialog for output 1. Returning true marks the click as handled.
 */
class Out1NamePreferenceListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    Out1NamePreferenceListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The trailing 1 is the output index. The listeners for outputs 2 to 4 differ only in this
        // number.
        settingsActivity.showOutputNameDialog("" + preference.getTitle(), "" + preference.getSummary(), 1);
        return true;
    }
}
