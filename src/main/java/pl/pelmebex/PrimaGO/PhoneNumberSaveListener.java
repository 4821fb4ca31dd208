/*
 * Validates a phone number typed for the current panel and, if it is accepted, rebinds the panel
 * to that number and resets its state. After spaces are stripped, the first matching case decides:
 * same as currentNumber, bad format, already used by another panel, same as unchangedNumber, or
 * save. Errors leave the dialog open. Saving rewrites the panel's database rows, removes stale
 * global preferences, stores the number as Peer, returns result code 2 and closes the dialog.
 */
package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import pl.pelmebex.PRiMAgo.R;

class PhoneNumberSaveListener implements View.OnClickListener {


    final SettingsActivity settingsActivity;
    final EditText input;
    final String currentNumber;
    final String unchangedNumber;
    final AlertDialog dialog;


    PhoneNumberSaveListener(SettingsActivity activity, EditText text, String currentNumber, String unchangedNumber, AlertDialog dialog) {
        this.settingsActivity = activity;
        this.input = text;
        this.currentNumber = currentNumber;
        this.unchangedNumber = unchangedNumber;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        // Spaces are removed and the cleaned text is put back in the field, so the user sees the
        // number that is actually compared and stored.
        String text=input.getText().toString().replace(" ","");
        input.setText("" + text.replace(" ", ""));
        // A case-insensitive match with the current number closes the dialog with nothing written
        // and no format check.
        if(text.equalsIgnoreCase(currentNumber)) {dialog.dismiss();}
        else {
            // An accepted number has at least 11 characters, no ASCII letters and a '+' somewhere.
            // For example "+12345678901" passes, and "123456789012" fails because it has no '+'.
            // Other symbols are not checked here.
            if (text.length() < 11 || text.matches(".*[a-zA-Z]+.*") || !text.contains("+"))
                settingsActivity.showErrorDialog(settingsActivity.getResources().getString(R.string.need_telephone_number_prefix));
            else {
                // A number already bound to any panel is refused, so two panels cannot share one
                // phone.
                if (settingsActivity.dataStore.hasPanelByPhone(text))
                    settingsActivity.showErrorDialog(settingsActivity.getResources().getString(R.string.gsm_panel_add_dialog_phone_error));
                else {
                    // unchangedNumber is compared only after the uniqueness check, and a match
                    // closes the dialog without writing.
                    if (text.equalsIgnoreCase(unchangedNumber)) {
                        dialog.dismiss();
                    } else {
                        // backBlocked is raised while the writes below run and lowered only after
                        // the dialog has been dismissed.
                        settingsActivity.backBlocked = true;
                        settingsActivity.dataStore.setPhoneNumber(settingsActivity.currentPanel, text);
                        // State stored under the new number starts from zero: the four partition
                        // states, the menu partition index, and the last asked zone and part
                        // names.
                        settingsActivity.dataStore.setCurrentState1(text, 0);
                        settingsActivity.dataStore.setCurrentState2(text, 0);
                        settingsActivity.dataStore.setCurrentState3(text, 0);
                        settingsActivity.dataStore.setCurrentState4(text, 0);
                        settingsActivity.dataStore.setMenuPartitionIndex(text, 0);
                        settingsActivity.dataStore.setLastAskedZoneName(text, 0);
                        settingsActivity.dataStore.setLastAskedPartName(text, 0);

                        // The auth value is the same eight-character fallback that
                        // SmsProtocol.setAuthPayload uses for a null code, and the stored IDN is
                        // set to null.
                        settingsActivity.dataStore.setAuth(text, "01234567");
                        settingsActivity.dataStore.setIdnByPhone(text, null);

                        // write default names into db

                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext);
                        String key;
                        // Zones 1 to 64 each get a default name built from
                        // default_zone_name_format and the index, so zone 3 gets the format filled
                        // with 3. An existing row is updated and a missing one is created.
                        for (int i = 1; i <= 64; i++) {
                            key = MainActivity.zoneKey(i);
                            if (settingsActivity.dataStore.hasZone(MainActivity.zoneKey(i), settingsActivity.currentPanel)) {
                                settingsActivity.dataStore.setZonePayload(settingsActivity.currentPanel, key, String.format(SettingsActivity.appContext.getString(R.string.default_zone_name_format), i));
                            } else {
                                settingsActivity.dataStore.storeZone(settingsActivity.currentPanel, SmsDeviceClient.config.phoneNumber, key, String.format(SettingsActivity.appContext.getString(R.string.default_zone_name_format), i));
                            }
                        }
                        // Parts 1 to 10 follow the same update-or-create pattern, using
                        // default_part_name_format.
                        for (int i = 1; i <= 10; i++) {
                            key = MainActivity.partKey(i);
                            if (settingsActivity.dataStore.hasPart(MainActivity.partKey(i), settingsActivity.currentPanel)) {
                                settingsActivity.dataStore.setPartPayload(settingsActivity.currentPanel, key, String.format(SettingsActivity.appContext.getString(R.string.default_part_name_format), i));
                            } else {
                                settingsActivity.dataStore.storePart(settingsActivity.currentPanel, SmsDeviceClient.config.phoneNumber, key, String.format(SettingsActivity.appContext.getString(R.string.default_part_name_format), i));
                            }
                        }

                        //discard default pref
                        if (settings.contains("lastAskedZoneName"))
                            settings.edit().remove("lastAskedZoneName").apply();
                        // Each global key is removed only if present, because the per-number
                        // copies of these values were already zeroed in the database above.
                        if (settings.contains("lastAskedPartName"))
                            settings.edit().remove("lastAskedPartName").apply();
                        if (settings.contains("currentState1"))
                            settings.edit().remove("currentState1").apply();
                        if (settings.contains("currentState2"))
                            settings.edit().remove("currentState2").apply();
                        if (settings.contains("currentState3"))
                            settings.edit().remove("currentState3").apply();
                        if (settings.contains("currentState4"))
                            settings.edit().remove("currentState4").apply();
                        if (settings.contains("menuPartitionIndex"))
                            settings.edit().remove("menuPartitionIndex").apply();

                        //write pref
                        // "Peer" is written only after the database updates, and the summary below
                        // mirrors it.
                        settings.edit().putString("Peer", text).apply();

                        // The summary, result code 2 for the caller, keyboard hiding and dismissal
                        // run only after every write above has been issued.
                        settingsActivity.peerPref.setSummary(text);
                        settingsActivity.setResult(2, null);
                        settingsActivity.hideKeyboard(input);
                        dialog.dismiss();
                        settingsActivity.backBlocked = false;
                    }
                }
            }
        }

    }
}
