/*
 * Task that switches an output by passing the activity's pendingOutput and pendingOutputState to
 * sendOutput on MainActivity's static protocol, then starts the wait timer.
 */
package pl.pelmebex.PrimaGO;

import java.util.concurrent.Callable;

class OutputCallable implements Callable<Void> {
    final MainActivity activity;

    OutputCallable(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates to execute. A ConfigException from sending propagates, so the timer does not
     * start.
     */
    public Void call() throws SmsDeviceClient.ConfigException {
        return this.execute();
    }

    public Void execute() throws SmsDeviceClient.ConfigException {
        // Sends the output and value staged on the activity. They must be set before this runs.
        MainActivity.protocol.sendOutput(this.activity.pendingOutput, this.activity.pendingOutputState);
        this.activity.startWaitTimer(120);
        return null;
    }
}
