package pl.pelmebex.PrimaGO;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class AuthClickListener implements View.OnClickListener {
    final AuthenticationActivity activity;
    final EditText text;
    final String value;
    final InputMethodManager imm;

    AuthClickListener(AuthenticationActivity appActivity, EditText textbox, String value, InputMethodManager imm) {
        activity = appActivity;
        this.text = textbox;
        this.value = value;
        this.imm = imm;
    }

    @Override
    public void onClick(View v) {
        activity.verifyPin(text, value, text.getText() + "", imm, v);
    }
}
