/*
 * When the dialog is cancelled, for example by back press or an outside touch, reports to
 * MainActivity through onDialogClosed with false.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnCancelListener
{
   final MainActivity activity;

   MainCancelListener(MainActivity activity_)
   {
      activity = activity_;
   }

   @Override
   public void onCancel(DialogInterface dialog)
   {
      MainActivity.onDialogClosed(activity, false);
   }
}
