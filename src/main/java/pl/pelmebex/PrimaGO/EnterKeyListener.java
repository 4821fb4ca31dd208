package pl.pelmebex.PrimaGO;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Runs PIN verification when Enter is pressed in the PIN field.
 */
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
      // The key action is not checked, so a key-down and a key-up each call verifyPin.
      if (keyCode == KeyEvent.KEYCODE_ENTER)
         activity.verifyPin(input, pin, "" + input.getText(), inputManager, v);

      // Returns false so the EditText still handles the key normally.
      return false;
   }
}
