/*
 * Task that disarms the panel by calling sendDisarm on MainActivity's shared static protocol, then
 * starts the activity's wait timer.
 */
package pl.pelmebex.PrimaGO;

import java.util.concurrent.Callable;

class DisarmCallable implements Callable<Void> {
    final MainActivity activity;

    DisarmCallable(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates to execute, so both entry points throw the same ConfigException.
     */
    public Void call() throws SmsDeviceClient.ConfigException {
        return this.execute();
    }

    public Void execute() throws SmsDeviceClient.ConfigException {
        // A ConfigException from sending skips the wait timer and reaches whoever runs this
        // callable.
        MainActivity.protocol.sendDisarm();
        this.activity.startWaitTimer(120);
        return null;
    }
}
