/*
 * Shows each new non-null value as the preference's summary. For text preferences it also passes
 * the change to SettingsActivity.applyPreferenceChange unless the activity's updatingPreferences
 * flag is set. Always returns true, so every new value is accepted.
 */
package pl.pelmebex.PrimaGO;

import android.preference.EditTextPreference;
import android.preference.Preference;

class SummaryChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    SummaryChangeListener(SettingsActivity appActivity) {
        activity = appActivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if (value != null) {
            String stringValue = value.toString();

            if (preference instanceof EditTextPreference) {

                preference.setSummary(stringValue);

                if (!activity.updatingPreferences) {
                    SettingsActivity.applyPreferenceChange(activity, preference, value);
                }

            } else {
                preference.setSummary(stringValue);
            }
        }

        return true;
    }
}
