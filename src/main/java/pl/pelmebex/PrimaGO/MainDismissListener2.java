package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class MainDismissListener2 implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    MainDismissListener2(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on every dismissal, whatever the cause, and clears the keep-screen-on flag.
     */
    public void onDismiss(final DialogInterface dialogInterface) {
        this.activity.setKeepScreenOn(false);
    }
}
