/*
 * Closes the dialog whose button was clicked and does nothing else, so any dismiss listener set on
 * that dialog then runs.
 */
package pl.pelmebex.PrimaGO;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
   final MainActivity activity;

   DismissClickListener(MainActivity activity_)
   {
      activity = activity_;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      dialog.dismiss();
   }
}
