package pl.pelmebex.PrimaGO;

import java.util.concurrent.Callable;

class DisableCallable implements Callable<Void> {
    final MainActivity activity;

    DisableCallable(final MainActivity activity) {
        this.activity = activity;
    }

    public Void call() throws SmsDeviceClient.ConfigException {
        return this.execute();
    }

    public Void execute() throws SmsDeviceClient.ConfigException {
        // Same order as enabling: the timer starts only after the off command was sent without an
        // exception.
        MainActivity.protocol.sendPowerState(false);
        this.activity.startWaitTimer(120);
        return null;
    }
}
