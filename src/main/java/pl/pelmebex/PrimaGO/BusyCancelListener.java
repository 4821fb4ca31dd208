/*
 * Cancel listener for the busy dialog. It reports the closing to the static
 * MainActivity.onDialogClosed with the owning activity and false.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class BusyCancelListener implements DialogInterface.OnCancelListener
{
   /**
    * Passed as the first argument to onDialogClosed.
    */
   final MainActivity activity;

   BusyCancelListener(MainActivity activity_)
   {
      activity = activity_;
   }

   @Override
   public void onCancel(DialogInterface dialog)
   {
      // A cancel, by back key or outside touch, also reports the dialog closed with false.
      MainActivity.onDialogClosed(activity, false);
   }
}
