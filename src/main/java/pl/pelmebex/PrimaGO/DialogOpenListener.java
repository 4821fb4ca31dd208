package pl.pelmebex.PrimaGO;

import android.preference.Preference;

class DialogOpenListener implements Preference.OnPreferenceClickListener{
    final SettingsActivity activity;

    DialogOpenListener(SettingsActivity appActivity){
        activity = appActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showRenamePanelDialog();
        return true;
    }
}
