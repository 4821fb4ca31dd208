/*
 * Forwards a button click on its dialog to the authentication activity's confirmation handler;
 * which button was clicked is not checked.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class AuthenticationOkClickListener implements DialogInterface.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationOkClickListener(final AuthenticationActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.onAuthenticationDialogConfirmed();
    }
}
