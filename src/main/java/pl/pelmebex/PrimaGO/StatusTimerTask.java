/*
 * A timer task behind the status expiry. Each firing hands a StatusExpiryRunnable to the
 * activity's UI thread, which clears the stored status and outputs.
 */
package pl.pelmebex.PrimaGO;

import java.util.TimerTask;

class StatusTimerTask extends TimerTask
{
   final MainActivity activity;

   StatusTimerTask(MainActivity activity_)
   {
      super();
      activity = activity_;
   }

   @Override
   public void run()
   {
      // TimerTask runs on the timer's own thread. Views may be touched only on the UI thread, so
      // the work is posted there.
      activity.runOnUiThread(new StatusExpiryRunnable(this));
   }
}
