/*
 * Dismiss listener for the busy dialog. It reports every closing to the static
 * MainActivity.onDialogClosed with the owning activity and false.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class BusyDismissListener implements DialogInterface.OnDismissListener
{
   /**
    * Passed as the first argument to onDialogClosed.
    */
   final MainActivity activity;

   BusyDismissListener(MainActivity activity_)
   {
      activity = activity_;
   }

   @Override
   public void onDismiss(DialogInterface dialog)
   {
      // Every dismissal, whether by button, cancel or code, reports closed with false.
      MainActivity.onDialogClosed(activity, false);
   }
}
