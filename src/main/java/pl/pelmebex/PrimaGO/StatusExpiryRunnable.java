/*
 * Runs on the UI thread when the status timer fires. It forgets the last status and zeroes the
 * four stored output states of the panel whose number is in the shared config. It then clears the
 * outputs tab's highlights if that tab has a view.
 */
package pl.pelmebex.PrimaGO;

class StatusExpiryRunnable implements Runnable
{
   final StatusTimerTask timerTask;

   StatusExpiryRunnable(StatusTimerTask timerTask_)
   {
      timerTask = timerTask_;
   }

   @Override
   public void run()
   {
      // Clears the last status, then sets the current panel's four output states to 0.
      timerTask.activity.setLastStatus(null);
      // The panel is looked up from SmsDeviceClient.config when this runs, not when the timer was
      // scheduled, so a panel switch in between moves the reset to the new panel.
      timerTask.activity.database.setOutputAState(SmsDeviceClient.config.phoneNumber, 0);
      timerTask.activity.database.setOutputBState(SmsDeviceClient.config.phoneNumber, 0);
      timerTask.activity.database.setOutputCState(SmsDeviceClient.config.phoneNumber, 0);
      timerTask.activity.database.setOutputDState(SmsDeviceClient.config.phoneNumber, 0);

      // The output highlights are cleared only when getView() returns non-null.
      if (timerTask.activity.outputsFragment.getView() != null) // Update state to not active
         timerTask.activity.outputsFragment.clearOutputHighlights();
   }
}
