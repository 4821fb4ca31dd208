/*
 * Timer task whose run only posts a ConfigTimeoutRunnable to MainActivity's UI thread. It passes
 * itself so the runnable can reach the activity.
 */
package pl.pelmebex.PrimaGO;

import java.util.TimerTask;

class ConfigTimerTask extends TimerTask
{
    final MainActivity activity;
    
    ConfigTimerTask(final MainActivity activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * TimerTask runs on the timer's thread, so UI work is posted to the activity's UI thread.
     */
    public void run() {
        this.activity.runOnUiThread(new ConfigTimeoutRunnable(this));
    }
}
