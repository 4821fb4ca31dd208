/*
 * Opens the settings screen through the main activity when any dialog button is clicked, since the
 * button index is ignored.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	DialogClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startSettingsActivity();
	}
}
