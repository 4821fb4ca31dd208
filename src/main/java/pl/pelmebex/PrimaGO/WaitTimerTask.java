/*
 * The timer task behind the activity's wait timer; when it fires, it posts a WaitTimeoutRunnable,
 * which stops the wait animation.
 */
package pl.pelmebex.PrimaGO;

import java.util.TimerTask;

class WaitTimerTask extends TimerTask {
    final MainActivity activity;
    WaitTimerTask(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {

        // The timer runs on a background thread, so the reset is posted to the UI thread.
        activity.runOnUiThread(new WaitTimeoutRunnable(this));
    }
}
