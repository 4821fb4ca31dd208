package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener2 implements View.OnKeyListener {
    final SettingsActivity settingsActivity;

    EnterKeyListener2(SettingsActivity settingsActivity) {

        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 66 is KeyEvent.KEYCODE_ENTER. Returning false leaves the key event unconsumed.
        if (keyCode == 66) {
            settingsActivity.authDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return false;
    }
}
