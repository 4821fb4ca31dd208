/*
 * Confirm handler for the PIN dialog, working in one of two modes chosen at construction. With
 * pinEnabled, the typed PIN is compared with the stored "Authentication_pin"; a match removes it,
 * stores "Authentication" as false and unchecks the box. Without it, a PIN of 3 to 8 characters is
 * stored and "Authentication" is set to true. In both modes a failed check keeps authDialog open
 * and retitles it.
 */
package pl.pelmebex.PrimaGO;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import pl.pelmebex.PRiMAgo.R;

class PinAuthClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;
    final boolean pinEnabled;
    final EditText pinField;
    final CheckBoxPreference checkPreference;

    PinAuthClickListener(SettingsActivity settingsActivity, boolean pinEnabled,
                         EditText pinField, CheckBoxPreference checkPreference) {
        this.settingsActivity = settingsActivity;
        this.pinEnabled = pinEnabled;
        this.pinField = pinField;
        this.checkPreference = checkPreference;
    }

    @Override
    public void onClick(View v) {
        if (pinEnabled) {
            // The comparison ignores case; on a mismatch nothing in preferences changes and a
            // toast repeats the new title.
            if (PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext)
                    .getString("Authentication_pin", "").equalsIgnoreCase("" + pinField.getText())) {
                settingsActivity.hideKeyboard(v);
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext).edit().remove(
                        "Authentication_pin").apply();
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext).edit().putBoolean(
                        "Authentication", false).apply();
                checkPreference.setChecked(false);
                settingsActivity.authDialog.dismiss();
            } else {
                settingsActivity.authDialog.setTitle(
                        settingsActivity.getResources().getString(R.string.authentication_pins_dont_match));
                Toast.makeText(SettingsActivity.appContext,
                        settingsActivity.getResources().getString(R.string.authentication_pins_dont_match), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The box is unchecked first so it stays off unless the new PIN is accepted below.
            checkPreference.setChecked(false);
            // Length bounds are inclusive: "12" is rejected, "123" and "12345678" are stored, and
            // "123456789" is rejected. Only characters are counted, so letters pass too.
            if (pinField.getText().length() >= 3 && pinField.getText().length() <= 8) {
                settingsActivity.hideKeyboard(v);
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext).edit().putString(
                        "Authentication_pin", "" + pinField.getText()).apply();
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.appContext).edit().putBoolean(
                        "Authentication", true).apply();
                checkPreference.setChecked(true);
                settingsActivity.authDialog.dismiss();
            } else {
                // A PIN of the wrong length gets the same mismatch title as the disable path, but
                // no toast.
                settingsActivity.authDialog.setTitle(
                        settingsActivity.getResources().getString(R.string.authentication_pins_dont_match));
            }
        }
    }
}
