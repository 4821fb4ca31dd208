package pl.pelmebex.PrimaGO;

import java.util.concurrent.Callable;

class EnableCallable implements Callable<Void> {
    final MainActivity activity;

    EnableCallable(final MainActivity activity) {
        this.activity = activity;
    }

    public Void call() throws SmsDeviceClient.ConfigException {
        return this.execute();
    }

    public Void execute() throws SmsDeviceClient.ConfigException {
        // If sending throws, the exception propagates and the wait timer is never started.
        MainActivity.protocol.sendPowerState(true);
        this.activity.startWaitTimer(120);
        return null;
    }

}
