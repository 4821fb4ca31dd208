package pl.pelmebex.PrimaGO;

class ResetTimerRunnable implements Runnable {
    final UiTimerTask timerTask;

    ResetTimerRunnable(UiTimerTask uiTimerTask) {this.timerTask = uiTimerTask;}

    @Override
    public void run() {
        // Clears the running flag first, then stops the animation.
        timerTask.activity.waitAnimRunning = false;
        timerTask.activity.stopWaitAnimation();
    }
}
