/*
 * Confirm handler for the rename-panel dialog. An unchanged name just closes the dialog. A
 * non-empty name that no other panel uses is written to the panel, its parts and its zones, made
 * current, saved as "GSMPanel" and reloaded into panelNames. Anything else opens an error dialog
 * over the still-open rename dialog.
 */
package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import pl.pelmebex.PRiMAgo.R;

class RenamePanelClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;
    final EditText nameField;
    final AlertDialog dialog;

    RenamePanelClickListener(SettingsActivity settingsActivity, EditText nameField, AlertDialog dialog) {
        this.settingsActivity = settingsActivity;
        this.nameField = nameField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The comparison ignores case, so renaming "Home" to "HOME" closes the dialog without
        // storing anything.
        if (settingsActivity.currentPanel.equalsIgnoreCase(nameField.getText().toString())) {
            dialog.dismiss();
        } else if (nameField.getText().length() >= 1 &&
                !settingsActivity.dataStore.hasPanelByName("" + nameField.getText())) {
            // backBlocked stays raised while the update runs and is lowered only after the dialog
            // closes.
            settingsActivity.backBlocked = true;
            settingsActivity.hideKeyboard(view);
            // Each of the three renames is passed the old name from currentPanel, so currentPanel
            // is replaced only after them.
            settingsActivity.dataStore.setPanelName(settingsActivity.currentPanel, "" + nameField.getText());
            settingsActivity.dataStore.setPartsPanelName(settingsActivity.currentPanel,
                    "" + nameField.getText());
            settingsActivity.dataStore.setZonesPanelName(settingsActivity.currentPanel,
                    "" + nameField.getText());
            settingsActivity.currentPanel = "" + nameField.getText();
            PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext).edit().putString("GSMPanel",
                    "" + nameField.getText()).apply();
            settingsActivity.gsmPanelPref.setTitle("" + nameField.getText());

            // The list is refilled from the database, and the adapter, when one exists, is told to
            // redraw.
            settingsActivity.panelNames.clear();
            settingsActivity.panelNames = settingsActivity.dataStore.getPanelNames();
            if (settingsActivity.panelAdapter != null)
                settingsActivity.panelAdapter.notifyDataSetChanged();

            dialog.dismiss();
            settingsActivity.setResult(3, null);
            settingsActivity.backBlocked = false;
        } else {
            // This message is shown both for an empty name and for a name already taken by another
            // panel.
            new AlertDialog.Builder(settingsActivity)
                    .setCancelable(true)
                    .setTitle(settingsActivity.getResources().getString(R.string.error))
                    .setMessage(settingsActivity.getResources().getString(R.string.gsm_panel_change_name_too_short_error))
                    .setPositiveButton(R.string.ok_text, new RenamePanelErrorListener(this)).create()
                    .show();
        }
    }
}
