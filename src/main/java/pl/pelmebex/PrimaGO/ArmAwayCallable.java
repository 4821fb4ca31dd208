/*
 * Task that arms the panel in away mode by calling sendArm(false) on MainActivity's shared static
 * protocol, then starts the activity's wait timer.
 */
package pl.pelmebex.PrimaGO;

import java.util.concurrent.Callable;

class ArmAwayCallable implements Callable<Void> {
    final MainActivity activity;

    ArmAwayCallable(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates to execute, so both entry points behave the same and throw the same
     * ConfigException.
     */
    public Void call() throws SmsDeviceClient.ConfigException {
        return this.execute();
    }

    public Void execute() throws SmsDeviceClient.ConfigException {
        // Same order as arming stay: the timer starts only after the away command was sent without
        // an exception.
        MainActivity.protocol.sendArm(false);
        this.activity.startWaitTimer(120);
        return null;
    }
}
