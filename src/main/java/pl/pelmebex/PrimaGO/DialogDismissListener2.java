package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class DialogDismissListener2 implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    DialogDismissListener2(SettingsActivity appActivity) {
        activity = appActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
