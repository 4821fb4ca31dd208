package pl.pelmebex.PrimaGO;

class MainTickRunnable implements Runnable
{
   final MainTimerTask timerTask;

   MainTickRunnable(MainTimerTask timerTask_)
   {
      timerTask = timerTask_;
   }

   @Override
   public void run()
   {
      // Clears the last status, then sets all four outputs of the DEFAULT kind to state 0.
      timerTask.activity.setLastStatus2((SmsDeviceClient.SystemState) null);
      timerTask.activity.database.setOutputAState(SmsDeviceClient.ZoneKind.DEFAULT, 0);
      timerTask.activity.database.setOutputBState(SmsDeviceClient.ZoneKind.DEFAULT, 0);
      timerTask.activity.database.setOutputCState(SmsDeviceClient.ZoneKind.DEFAULT, 0);
      timerTask.activity.database.setOutputDState(SmsDeviceClient.ZoneKind.DEFAULT, 0);

      // The outputs are refreshed only when h() returns non-null.
      if (timerTask.activity.outputsFragment.h() != null) // Update state to not active
         timerTask.activity.outputsFragment.refreshOutputs();
   }
}
