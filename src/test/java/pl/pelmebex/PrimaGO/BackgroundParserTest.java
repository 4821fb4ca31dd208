package pl.pelmebex.PrimaGO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An SMS from another stored panel is parsed by backgroundSmsParserService. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundParserTest {
    static final String OTHER = "+48600100202";
    MainActivity main;
    PanelStandIn other;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        other = PanelStandIn.at(OTHER);
        main = Host.launch();
        // The first number is stored under the name Panel, which the spinner lookup below relies
        // on.
        Host.setNumber(main, MainScreenTest.NUMBER);
        Host.addPanel(main, "Second", OTHER);
        Host.settle();
        // Selecting the main panel again after Second was added makes every later reply from OTHER
        // a background one, handled by the service rather than by the screen.
        main.panelSpinner.setSelection(main.panelNames.indexOf("Panel"));
        Host.settle();
    }

    /** The app's earlier text to a panel reaches it again, after the switch. */
    static void answers(PanelStandIn panel, String text) {
        panel.receive(text);
        Host.idle();
        // The loop keeps running service intents in order and stops only when runService finds
        // none left.
        while (Host.runService())
            ;
    }

    String error() throws Exception {
        // The error column is read straight from the table by reflection, through PanelDatabase's
        // private SQLiteDatabase field.
        Field field = PanelDatabase.class.getDeclaredField("database");
        field.setAccessible(true);
        Cursor cursor = ((SQLiteDatabase) field.get(main.database))
                .rawQuery("SELECT error FROM gsm_panels WHERE phone_number=?", new String[] {OTHER});
        // OTHER's row was created by Host.addPanel in setUp, so the first row is the one to read.
        cursor.moveToFirst();
        String error = cursor.getString(0);
        cursor.close();
        return error;
    }

    /**
     * Partition 1 of OTHER is set to state 3 and zone 1 is named Office. The replayed text must
     * then store both under Second, while the shared config still holds the main panel's number.
     */
    @Test
    public void otherPanelsStatusAndNameGoToItsRecord() {
        other.partitions[0] = 3;
        other.zoneNames.put(1, "Office");
        answers(other, other.received.get(1));
        assertEquals(MainScreenTest.NUMBER, SmsDeviceClient.config.phoneNumber);
        assertEquals(3, main.database.getState("Second"));
        assertEquals(3, main.database.getCurrentState1ByPhone(OTHER));
        assertEquals("Office", main.database.getZonePayload("Second", "zone1"));
        // A status learnt in the background still stores an expiry time later than now for Second.
        assertTrue(main.database.getExpirationTime("Second") > System.currentTimeMillis());
    }

    /**
     * The new code must be stored for OTHER and carried in a later frame sent to it. Three idn
     * replies then each overwrite Second's error: the old firmware text, then the unsupported
     * device text, then the busy text.
     */
    @Test
    public void idnAuthAndErrorsOfTheOtherPanel() throws Exception {
        other.authCode = "99999999";
        answers(other, "(idn?)");
        assertEquals(other.idn, main.database.getIdn("Second"));
        assertEquals("99999999", main.database.getAuth(OTHER));
        assertTrue(other.lastReceived().contains("0570899999999055"));

        other.idn = "PRIMA16 01.0300.001";
        answers(other, "(idn?)");
        assertEquals(MainActivity.errFwTooOld, error());
        other.idn = "ALARM99 01.0380.001";
        answers(other, "(idn?)");
        assertEquals(MainActivity.errUnsupportedDevice, error());
        other.busy = true;
        answers(other, "(idn?)");
        assertEquals(MainActivity.errBusyPacket, error());
    }

    @Test
    public void codeBeforeTheServiceTextedIsStoredAndNamesLearntAfterItStay() {
        // OTHER first answers an idn query with a PRIMA64 idn, and only then is Second selected on
        // the screen.
        other.idn = "PRIMA64  01.0380.001";
        answers(other, "(idn?)");
        main.panelSpinner.setSelection(main.panelNames.indexOf("Second"));
        Host.settle();
        // The first panel answers the main screen's earlier text with a new code: the service
        // forgets that number's names, which include Second's, seeded under it when Second was added.
        PanelStandIn first = PanelStandIn.at(MainScreenTest.NUMBER);
        first.authCode = "99999999";
        answers(first, first.lastReceived());
        assertEquals("99999999", main.database.getAuth(MainScreenTest.NUMBER));
        assertEquals(0, main.database.getPartNamesByPanel("Second").size());

        // Four partition names wait on OTHER. After two confirmed status requests, exactly two of
        // them must be stored for Second, so the earlier wipe of the first number's names does not
        // erase names learnt after it.
        for (int i = 1; i <= 4; i++)
            other.partNames.put(i, "Name " + i);
        MainScreenTest.confirm(main, pl.pelmebex.PRiMAgo.R.id.btnStatus);
        MainScreenTest.confirm(main, pl.pelmebex.PRiMAgo.R.id.btnStatus);
        int learnt = 0;
        for (int i = 1; i <= 4; i++)
            if (other.partNames.get(i).equals(main.database.getPartPayload("Second", MainActivity.partKey(i))))
                learnt++;
        assertEquals(2, learnt);
    }
}
