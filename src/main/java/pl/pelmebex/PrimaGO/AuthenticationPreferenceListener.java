/*
 * Click handler for the authentication checkbox preference. It hands the activity, the clicked
 * preference and the checkbox to the static SettingsActivity.openAuthenticationDialog and consumes
 * the click.
 */
package pl.pelmebex.PrimaGO;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class AuthenticationPreferenceListener implements Preference.OnPreferenceClickListener{
    final SettingsActivity activity;
    /**
     * Given in the constructor and passed along unchanged with every click.
     */
    final CheckBoxPreference checkBox;

    AuthenticationPreferenceListener(SettingsActivity appActivity, CheckBoxPreference checkBox){
        activity = appActivity;
        this.checkBox = checkBox;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        //on pref click
        SettingsActivity.openAuthenticationDialog(activity, preference, checkBox);
        return true;
    }
}
