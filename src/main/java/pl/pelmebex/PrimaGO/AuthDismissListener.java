/*
 * Dialog button handler whose only action is to dismiss the dialog that was clicked, whatever
 * button position is passed in.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class AuthDismissListener implements DialogInterface.OnClickListener {


    final AuthenticationActivity authenticationActivity;


    AuthDismissListener(AuthenticationActivity activity) {
        this.authenticationActivity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
