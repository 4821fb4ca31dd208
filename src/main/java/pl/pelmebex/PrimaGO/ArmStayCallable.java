/*
 * Task that arms the panel in stay mode by calling sendArm(true) on MainActivity's shared static
 * protocol, then starts the activity's wait timer.
 */
package pl.pelmebex.PrimaGO;

import java.util.concurrent.Callable;

class ArmStayCallable implements Callable<Void> {
    final MainActivity activity;

    ArmStayCallable(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Callable entry point that just runs execute. As Void requires, it returns null.
     */
    public Void call() throws SmsDeviceClient.ConfigException {
        return this.execute();
    }

    public Void execute() throws SmsDeviceClient.ConfigException {
        // If sending throws, the exception propagates and the wait timer is never started.
        MainActivity.protocol.sendArm(true);
        this.activity.startWaitTimer(120);
        return null;
    }

}
