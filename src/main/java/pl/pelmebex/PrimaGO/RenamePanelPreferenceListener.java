/*
 * Opens the rename-panel dialog of the SettingsActivity given at construction whenever its
 * preference is clicked; returning true marks the click as handled.
 */
package pl.pelmebex.PrimaGO;

import android.preference.Preference;

class RenamePanelPreferenceListener implements Preference.OnPreferenceClickListener{
    final SettingsActivity activity;

    RenamePanelPreferenceListener(SettingsActivity appActivity){
        activity = appActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showRenamePanelDialog();
        return true;
    }
}
