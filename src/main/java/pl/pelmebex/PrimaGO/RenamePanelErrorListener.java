/*
 * OK-button handler for the rename error dialog; its empty body leaves closing to the dialog's
 * built-in dismissal on button press.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class RenamePanelErrorListener implements DialogInterface.OnClickListener {
    final RenamePanelClickListener renameListener;

    RenamePanelErrorListener(RenamePanelClickListener renameListener) {
        this.renameListener = renameListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
