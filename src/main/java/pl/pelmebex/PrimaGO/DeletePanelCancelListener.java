/*
 * Negative-button handler of the delete-panel confirmation whose onClick body is empty.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class DeletePanelCancelListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    DeletePanelCancelListener(SettingsActivity appActivity) {
        activity = appActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
