/*
 * UI-thread half of the config timer. It marks the timer as no longer running and, only if the
 * activity is resumed and not finishing, swaps the forced-reconfigure dialog for the configuration
 * error dialog.
 */
package pl.pelmebex.PrimaGO;

class ConfigTimeoutRunnable implements Runnable
{
    final ConfigTimerTask task;
    
    ConfigTimeoutRunnable(final ConfigTimerTask task) {
        this.task = task;
    }
    
    public void run() {
        // The running flag is cleared even when no dialog can be shown. A finishing or paused
        // activity never gets dialogs.
        this.task.activity.configTimerRunning = false;
        if (!this.task.activity.isFinishing() && this.task.activity.resumed) {
            this.task.activity.removeForcedReconfigDialog();
            this.task.activity.showErrorConfigDialog();
        }
    }
}
