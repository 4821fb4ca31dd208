/*
 * Button click handler that turns off the main activity's keep-screen-on flag; the dialog and
 * button index are not used.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class MainDismissClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDismissClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.setKeepScreenOn(false);
    }
}
