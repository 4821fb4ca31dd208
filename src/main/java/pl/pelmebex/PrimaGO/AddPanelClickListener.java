/*
 * Handles the confirm button of the add-panel dialog: it strips spaces from the entered phone
 * number, checks the name and number, and rejects a name or number another panel already uses. An
 * accepted panel is stored with four default output names and selected through
 * applyPanelSelection. Zones 1 to 64 and parts 1 to 10 then get default names, and the dialog
 * closes with result code 3. Rejected input leaves the dialog open and shows an error dialog.
 */
package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import pl.pelmebex.PRiMAgo.R;

class AddPanelClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;
    final EditText phoneField;
    final EditText nameField;
    final AlertDialog dialog;

    AddPanelClickListener(SettingsActivity settingsActivity,
                          EditText phoneField, EditText nameField, AlertDialog dialog) {
        this.settingsActivity = settingsActivity;
        this.phoneField = phoneField;
        this.nameField = nameField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Spaces are removed before validation and written back to the field, so "+48 600 100 200"
        // is checked and saved as "+48600100200", which has 12 characters, the minimum accepted.
        String phoneNumber = phoneField.getText().toString().replace(" ", "");
        phoneField.setText("" + phoneNumber.replace(" ", ""));

        final String name = "" + nameField.getText();

        // A valid number has at least 12 characters, no ASCII letters and a plus sign anywhere in
        // it. The name needs at least one character and is not trimmed.
        if (name.length() >= 1 && phoneNumber.length() >= 12 &&
                !phoneNumber.matches(".*[a-zA-Z]+.*") &&
                phoneNumber.contains("+")) {
            // Name duplicates are reported before phone duplicates, so input that clashes on both
            // shows only the name error.
            if (settingsActivity.dataStore.hasPanelByName(name)) {
                settingsActivity.showErrorDialog(
                        settingsActivity.getResources().getString(R.string.gsm_panel_add_dialog_name_error));
            } else if (settingsActivity.dataStore.hasPanelByPhone(phoneNumber)) {
                settingsActivity.showErrorDialog(
                        settingsActivity.getResources().getString(R.string.gsm_panel_add_dialog_phone_error));
            } else {
                Resources res = settingsActivity.getResources();

                settingsActivity.dataStore.storePanel(null, name, phoneNumber,
                        res.getString(R.string.out_1_name),
                        res.getString(R.string.out_2_name),
                        res.getString(R.string.out_3_name),
                        res.getString(R.string.out_4_name));
                settingsActivity.hideKeyboard(view);

                settingsActivity.applyPanelSelection(name, phoneNumber);

                // Each key from zone1 to zone64 for the current panel is renamed to its default if
                // a row exists, or stored fresh if not; the part loop below does the same for
                // part1 to part10.
                for (int i = 1; i <= 64; i++) {
                    final String key = MainActivity.zoneKey(i);
                    if (settingsActivity.dataStore.hasZone(MainActivity.zoneKey(i), settingsActivity.currentPanel)) {
                        settingsActivity.dataStore.setZonePayload(settingsActivity.currentPanel, key,
                                String.format(SettingsActivity.appContext.getString(R.string.default_zone_name_format), i));
                    } else {
                        settingsActivity.dataStore.storeZone(settingsActivity.currentPanel,
                                SmsDeviceClient.config.phoneNumber, key,
                                String.format(SettingsActivity.appContext.getString(R.string.default_zone_name_format), i));
                    }
                }

                for (int i = 1; i <= 10; i++) {
                    String key = MainActivity.partKey(i);
                    if (settingsActivity.dataStore.hasPart(MainActivity.partKey(i), settingsActivity.currentPanel)) {
                        //update
                        settingsActivity.dataStore.setPartPayload(settingsActivity.currentPanel, key,
                                String.format(SettingsActivity.appContext.getString(R.string.default_part_name_format), i));
                    } else {
                        // first time
                        settingsActivity.dataStore.storePart(settingsActivity.currentPanel,
                                SmsDeviceClient.config.phoneNumber, key,
                                String.format(SettingsActivity.appContext.getString(R.string.default_part_name_format), i));
                    }

                }

                // Panel selection and renaming set the same result code 3. Because the input was
                // valid, the checks after this block show no message once the dialog is dismissed.
                settingsActivity.setResult(3, null);
                // hide add panel
                dialog.dismiss();

            }
        }
        // An empty name, or a number that breaks the rules above, produces a message here.
        if (name.length() < 1) {
            settingsActivity.showErrorDialog(settingsActivity.getResources().getString(R.string.gsm_panel_change_name_too_short_error));
        } else if (phoneNumber.length() < 12 || phoneNumber.matches(".*[a-zA-Z]+.*") || !phoneNumber.contains("+")) {
            settingsActivity.showErrorDialog(settingsActivity.getResources().getString(R.string.need_telephone_number_prefix));
        }
    }
}
