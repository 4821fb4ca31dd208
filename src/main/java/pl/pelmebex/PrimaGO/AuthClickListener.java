/*
 * Click handler that, on every click, reads the field's current text and passes it to the
 * activity's verifyPin together with the field, the string fixed at construction, the input
 * manager and the clicked view.
 */
package pl.pelmebex.PrimaGO;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class AuthClickListener implements View.OnClickListener {
    final AuthenticationActivity activity;
    final EditText input;
    final String pin;
    final InputMethodManager imm;

    AuthClickListener(AuthenticationActivity appActivity, EditText textbox, String value, InputMethodManager imm) {
        activity = appActivity;
        this.input = textbox;
        this.pin = value;
        this.imm = imm;
    }

    @Override
    public void onClick(View v) {
        activity.verifyPin(input, pin, input.getText() + "", imm, v);
    }
}
