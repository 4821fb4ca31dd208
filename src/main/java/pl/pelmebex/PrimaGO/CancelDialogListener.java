/*
 * Stops the main activity's wait animation whenever the dialog it is attached to is cancelled.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
	final MainActivity activity;
	CancelDialogListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.stopWaitAnimation();
	}
}
