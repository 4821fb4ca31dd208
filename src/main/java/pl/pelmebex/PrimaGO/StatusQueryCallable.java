/*
 * Sends a status request through MainActivity's shared protocol and then starts the activity's
 * wait timer with 120. It returns null because the Callable carries no result.
 */
package pl.pelmebex.PrimaGO;

import java.util.concurrent.Callable;

/**
 * Callable so it can run off the UI thread. A ConfigException is only printed, so the wait timer
 * below still starts.
 */
class StatusQueryCallable implements Callable<Void> {

    final MainActivity activity;

	StatusQueryCallable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Void call() {
        return runTask();
    }

    public Void runTask() {

        try {
            MainActivity.protocol.requestStatus();
        } catch (SmsDeviceClient.ConfigException e) {
            e.printStackTrace();
        }
        activity.startWaitTimer(120);

        return null;
    }
}
