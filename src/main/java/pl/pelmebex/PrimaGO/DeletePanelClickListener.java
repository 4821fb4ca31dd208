/*
 * Confirm handler that deletes the current panel, picks the first remaining panel name as current,
 * saves it under "GSMPanel" and applies it to the settings screen.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * Listner usuwajacy panel
 */
class DeletePanelClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    DeletePanelClickListener(SettingsActivity appActivity) {
        activity = appActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Stays true from here until the last line of this method.
        activity.backBlocked = true;
        activity.dataStore.deletePanel(activity.currentPanel);

        // The zone and part deletes run only when getPhoneNumber still returns non-null for the
        // name just deleted.
        if (activity.dataStore.getPhoneNumber(activity.currentPanel) != null) {
            activity.dataStore.deleteZonesByPanel(activity.currentPanel);
            activity.dataStore.deletePartsByPanel(activity.currentPanel);
        }

        //set new current panel after processing deletion
        activity.currentPanel = activity.dataStore.getPanelNames().get(0);
        activity.gsmPanelPref.setTitle(activity.currentPanel);
        // Saved with apply, so the write to disk happens asynchronously.
        PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext).edit().putString("GSMPanel", activity.currentPanel).apply();

        activity.applyPanelSelection(activity.currentPanel, activity.dataStore.getPhoneNumber(activity.currentPanel));
        // The result code is set with no data intent.
        activity.setResult(3, null);
        activity.backBlocked = false;
    }
}
