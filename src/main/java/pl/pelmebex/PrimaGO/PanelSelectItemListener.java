/*
 * Item-click handler for the panel list dialog. The clicked position picks a name from panelNames,
 * which becomes the current panel, the preference title and the stored "GSMPanel" choice.
 * applyPanelSelection then gets that panel's phone number, and the dialog closes with result code
 * 3.
 */
package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

class PanelSelectItemListener implements AdapterView.OnItemClickListener {
    final SettingsActivity settingsActivity;
    final AlertDialog dialog;

    PanelSelectItemListener(SettingsActivity settingsActivity, AlertDialog dialog) {
        this.settingsActivity = settingsActivity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // position indexes panelNames directly, so that list must be in the same order as the
        // items shown.
        settingsActivity.currentPanel = "" + settingsActivity.panelNames.get(position);
        settingsActivity.gsmPanelPref.setTitle(settingsActivity.currentPanel);
        PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext).edit().putString("GSMPanel",
                settingsActivity.currentPanel).apply();
        settingsActivity.applyPanelSelection(settingsActivity.currentPanel,
                settingsActivity.dataStore.getPhoneNumber(settingsActivity.currentPanel));
        settingsActivity.setResult(3, null);
        dialog.dismiss();
    }
}
