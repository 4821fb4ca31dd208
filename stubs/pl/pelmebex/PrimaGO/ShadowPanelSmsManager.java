package pl.pelmebex.PrimaGO;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the phone's SMS service (registered for all tests in robolectric.properties): it
 * hands every text the app sends to the stand-in panel at that number.
 */
@Implements(SmsManager.class)
public class ShadowPanelSmsManager extends ShadowSmsManager {
    @Implementation
    @Override
    protected void sendTextMessage(String destinationAddress, String scAddress, String text,
                                   PendingIntent sentIntent, PendingIntent deliveryIntent) {
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        PanelStandIn.at(destinationAddress).receive(text);
    }
}
