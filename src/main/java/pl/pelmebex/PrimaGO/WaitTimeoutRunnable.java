/*
 * Ends the activity's wait animation once the wait timer fires; it runs on the UI thread because
 * WaitTimerTask posts it there.
 */
package pl.pelmebex.PrimaGO;

class WaitTimeoutRunnable implements Runnable {
    final WaitTimerTask timerTask;

    WaitTimeoutRunnable(WaitTimerTask waitTimerTask) {this.timerTask = waitTimerTask;}

    @Override
    public void run() {
        // Clears the running flag first, then stops the animation.
        timerTask.activity.waitAnimRunning = false;
        timerTask.activity.stopWaitAnimation();
    }
}
