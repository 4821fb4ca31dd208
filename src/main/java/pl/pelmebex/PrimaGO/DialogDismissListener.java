/*
 * Stops the main activity's wait animation whenever the dialog it is attached to is dismissed,
 * however dismissal happens.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;
	DialogDismissListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.stopWaitAnimation();
	}
}
