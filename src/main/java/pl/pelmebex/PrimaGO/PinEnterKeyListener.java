/*
 * Lets the Enter key confirm the settings activity's authDialog by clicking its positive button,
 * so that button's own click handler runs exactly as it would for a tap.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

class PinEnterKeyListener implements View.OnKeyListener {
    final SettingsActivity settingsActivity;

    PinEnterKeyListener(SettingsActivity settingsActivity) {

        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves the key event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // No check is made on the event's action, so this runs for every Enter key event that
            // reaches the view, key down and key up alike.
            settingsActivity.authDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return false;
    }
}
