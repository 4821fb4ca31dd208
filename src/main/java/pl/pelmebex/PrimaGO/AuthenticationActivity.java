/*
 * Launcher that gates MainActivity behind an optional numeric PIN read from the default shared
 * preferences. With the setting off it forwards at once. Otherwise it builds a dialog around a
 * masked number field and gives both the OK button and the Enter key listeners built from the
 * field, the stored PIN and the input manager. verifyPin compares the entry. Only a match hides
 * the keyboard, dismisses the dialog and calls onAuthenticationDialogConfirmed, which starts
 * MainActivity and finishes this activity.
 */
package pl.pelmebex.PrimaGO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import pl.pelmebex.PRiMAgo.R;

/**
 * Launcher. With the start-up PIN switched on in the settings ("Authentication"), it asks for the
 * PIN ("Authentication_pin") and opens the main screen only once the right one is entered.
 */
public class AuthenticationActivity extends Activity
{
   /**
    * Kept as a field so verifyPin can retitle or dismiss the same dialog that onCreate built.
    */
   AlertDialog pinDialog;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      if (!prefs.getBoolean("Authentication", false))
      {
         // With the setting off no dialog is built, and the return stops onCreate before the PIN
         // is read.
         onAuthenticationDialogConfirmed();
         return;
      }
      String pin = prefs.getString("Authentication_pin", "");
      InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      final EditText editTextNumeric = new EditText(this);
      editTextNumeric.setSingleLine();
      // The number class plus the password variation gives a digit keypad with masked input.
      editTextNumeric.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
      editTextNumeric.setHint(getResources().getString(R.string.authentication_hint));
      pinDialog = new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.authentication_pin_unlock_text))
            .setView(editTextNumeric)
            .setPositiveButton(getResources().getString(R.string.ok_text), new AuthenticationOkClickListener(this))
            .setNegativeButton(getResources().getString(R.string.cancel_text), new AuthDismissListener(this))
            .create();
      pinDialog.show();
      // Replaced after show(), so the dialog stays open until the PIN matches.
      pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new AuthClickListener(this, editTextNumeric, pin, inputManager));
      // The Enter key gets its own listener, built with the same field, PIN and input manager as
      // the OK button's.
      editTextNumeric.setOnKeyListener(new EnterKeyListener(this, editTextNumeric, pin, inputManager));
   }

   // Compared as the settings compare it: ignoring case.
   void verifyPin(EditText input, String pin, String entered, InputMethodManager inputManager, View view)
   {
      // On a mismatch only the title changes to the mismatch text. The dialog stays open and the
      // field keeps what was typed.
      if (!pin.equalsIgnoreCase(entered))
      {
         pinDialog.setTitle(getResources().getString(R.string.authentication_pins_dont_match));
         return;
      }
      // The window token comes from the passed view, so the caller must pass a view that is still
      // attached to a window.
      inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      pinDialog.dismiss();
      onAuthenticationDialogConfirmed();
   }

   void onAuthenticationDialogConfirmed()
   {
      startActivity(new Intent(this, MainActivity.class));
      // finish takes this activity off the back stack, so pressing back in MainActivity does not
      // bring the PIN prompt back.
      finish();
   }
}
