/*
 * On Enter, sends the PIN field's text to the authentication activity's verifyPin, together with
 * the field, the expected PIN, the keyboard manager and the view that received the key.
 */
package pl.pelmebex.PrimaGO;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class EnterKeyListener implements View.OnKeyListener
{
   final EditText input;
   final String pin;
   final InputMethodManager inputManager;
   final AuthenticationActivity activity;

   EnterKeyListener(AuthenticationActivity activity_, EditText input_, String pin_, InputMethodManager inputManager_)
   {
      activity = activity_;
      input = input_;
      pin = pin_;
      inputManager = inputManager_;
   }

   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event)
   {
      // Only the key-down is taken, so one press of Enter verifies the PIN once.
      if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
         activity.verifyPin(input, pin, "" + input.getText(), inputManager, v);

      // Returning false leaves the event unconsumed, so the field still handles Enter and every
      // other key itself.
      return false;
   }
}
