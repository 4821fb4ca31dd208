package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.pelmebex.PRiMAgo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Host.reset runs before every test so no timer, static protocol state or database instance
     * leaks in from the test before.
     */
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * With no panel stored, the status tab opens with a configure dialog whose OK starts Settings.
     * Pressing status afterwards must raise a new configure dialog, checked by identity against
     * the first one.
     */
    @Test
    public void startWithoutPanelAsksToConfigureAndOpensSettings() {
        MainActivity main = Host.launch();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainActivity.StatusFragment);
        AlertDialog configure = Host.dialog();
        assertEquals(main.getString(R.string.configure_message), Host.title(configure));
        Host.ok(configure);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btnStatus).performClick();
        assertNotSame(configure, Host.dialog());
        assertEquals(main.getString(R.string.configure_message), Host.title(Host.dialog()));
    }

    /**
     * The first panel's number, also used by BackgroundParserTest.
     */
    static final String NUMBER = "+48600100200";

    @Test
    public void numberSetIdentifiesPanelAndAsksStatus() {
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        PanelStandIn panel = PanelStandIn.at(NUMBER);
        assertEquals("(idn?)", panel.received.get(0));
        assertEquals(panel.idn, PreferenceManager.getDefaultSharedPreferences(main).getString("idn", null));
        assertEquals(panel.idn, main.database.getIdnByPhone(NUMBER));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt3).getVisibility());
        assertTrue(panel.lastReceived().contains("05500"));
    }

    @Test
    public void panelRefusedForOldFirmwareOrUnknownModel() {
        PanelStandIn.at(NUMBER).idn = "PRIMA16 01.0300.001";
        PanelStandIn.at("+48600100201").idn = "ALARM99 01.0380.001";
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        assertEquals(main.getString(R.string.fw_too_old), "" + shadowOf(Host.dialog()).getMessage());
        Host.setNumber(main, "+48600100201");
        assertTrue(("" + shadowOf(Host.dialog()).getMessage()).startsWith(main.getString(R.string.unsupported_device)));
    }

    /**
     * Reads which drawable resource the status button's image was created from, through
     * Robolectric's shadow drawable.
     */
    static int icon(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.status_button)).getDrawable()).getCreatedFromResId();
    }

    static void confirm(MainActivity main, int button) {
        confirm(main, main.findViewById(button));
    }

    /**
     * Every command passes the confirmation overlay: the press must show it, the confirm_output
     * click goes on with the command, and idle then runs what the click and the panel's reply
     * posted.
     */
    static void confirm(MainActivity main, View button) {
        button.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.confirm_simple_dialog).getVisibility());
        main.findViewById(R.id.confirm_output).performClick();
        Host.idle();
    }

    static View outputRow(MainActivity main, int i) {
        // Output rows are read by child index, so index 0 is the first output.
        return ((ViewGroup) main.findViewById(R.id.outputs_tv)).getChildAt(i);
    }

    static void tab(MainActivity main, int button) {
        main.findViewById(button).performClick();
        Host.idle();
    }

    /**
     * A confirmed status with output 1 on lights output 1's on highlight and output 2's off
     * highlight. Once the expiry has passed and the status timer task has run, the highlight is
     * gone and the icon falls back to unknown.
     */
    @Test
    public void statusSetsIconAndOutputsUntilItExpires() {
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        PanelStandIn panel = PanelStandIn.at(NUMBER);
        panel.outputs[0] = true;
        tab(main, R.id.bt2);
        tab(main, R.id.bt1);
        confirm(main, R.id.btnStatus);
        assertTrue(panel.lastReceived().contains("05500"));
        assertEquals(R.drawable.status_disarm, icon(main));
        tab(main, R.id.bt2);
        assertEquals(View.VISIBLE, outputRow(main, 0).findViewById(R.id.on_highlight).getVisibility());
        assertEquals(View.VISIBLE, outputRow(main, 1).findViewById(R.id.off_highlight).getVisibility());

        // The expiry is set one millisecond in the past and the timer task is run directly instead
        // of waiting for the real timeout.
        main.database.setExpirationTime(NUMBER, System.currentTimeMillis() - 1); // seven minutes on
        new StatusTimerTask(main).run();
        Host.idle();
        assertEquals(View.INVISIBLE, outputRow(main, 0).findViewById(R.id.on_highlight).getVisibility());
        tab(main, R.id.bt1);
        assertEquals(R.drawable.icon_unknown, icon(main));
    }

    /**
     * Each arm and disarm button sends its own frame and sets the matching icon. Tapping the stay
     * icon asks through the overlay with the arm-inside text, then sends the same frame as the
     * stay button.
     */
    @Test
    public void armAwayArmStayAndDisarmChangeTheIcon() {
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        PanelStandIn panel = PanelStandIn.at(NUMBER);
        confirm(main, R.id.btnAwayArm);
        assertTrue(panel.lastReceived().contains("04603003"));
        assertEquals(R.drawable.status_away_arm, icon(main));
        confirm(main, R.id.btnStayArm);
        assertTrue(panel.lastReceived().contains("04603002"));
        assertEquals(R.drawable.status_stay_arm, icon(main));
        confirm(main, R.id.btnDisarm);
        assertTrue(panel.lastReceived().contains("04603001"));
        assertEquals(R.drawable.status_disarm, icon(main));
        confirm(main, R.id.stay_icon);
        assertEquals(main.getString(R.string.arm_inside_status), text(main.getWindow().getDecorView(), R.id.confirm_output_text));
        assertTrue(panel.lastReceived().contains("04603002"));
        assertEquals(R.drawable.status_stay_arm, icon(main));
    }

    /**
     * The outputs tab lists four rows with default names from resources. Row 1, the second output,
     * sends a different frame from its on and off icons and moves its highlight between them, so
     * only one of the two stays visible.
     */
    @Test
    public void outputsShowNamesAndSwitch() {
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        tab(main, R.id.bt2);
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.outputs_tv)).getChildCount());
        assertEquals(main.getString(R.string.out_2_name), text(outputRow(main, 1), R.id.out_name));
        confirm(main, outputRow(main, 1).findViewById(R.id.on_icon));
        assertTrue(PanelStandIn.at(NUMBER).lastReceived().contains("04603007"));
        assertEquals(View.VISIBLE, outputRow(main, 1).findViewById(R.id.on_highlight).getVisibility());
        confirm(main, outputRow(main, 1).findViewById(R.id.off_icon));
        assertTrue(PanelStandIn.at(NUMBER).lastReceived().contains("04603008"));
        assertEquals(View.VISIBLE, outputRow(main, 1).findViewById(R.id.off_highlight).getVisibility());
        assertEquals(View.INVISIBLE, outputRow(main, 1).findViewById(R.id.on_highlight).getVisibility());
    }

    /**
     * Zones are numbered from 1 and rows from 0, so zone 3 is child 2.
     */
    static View bypassRow(MainActivity main, int zone) {
        return ((ViewGroup) main.findViewById(R.id.bypass_tv)).getChildAt(zone - 1);
    }

    /**
     * Concatenating with an empty string turns the CharSequence into a String for assertEquals.
     */
    static String text(View view, int id) {
        return "" + ((TextView) view.findViewById(id)).getText();
    }

    @Test
    public void bypassRowsAskAndSendTheZone() {
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        tab(main, R.id.bt3);
        assertEquals(16, ((ViewGroup) main.findViewById(R.id.bypass_tv)).getChildCount());
        assertEquals("Zone 3", text(bypassRow(main, 3), R.id.bypass_text));
        bypassRow(main, 3).findViewById(R.id.bypass_enter).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.confirm_bypass_dialog).getVisibility());
        assertEquals("Zone 3", text(main.getWindow().getDecorView(), R.id.confirm_bypass_text));
        main.findViewById(R.id.confirm_green).performClick();
        Host.idle();
        PanelStandIn panel = PanelStandIn.at(NUMBER);
        assertTrue(panel.lastReceived().contains("046048002"));
        assertTrue(panel.bypassed.contains(3));
        bypassRow(main, 3).findViewById(R.id.bypass_text).performClick();
        main.findViewById(R.id.confirm_red).performClick();
        Host.idle();
        assertTrue(panel.bypassed.isEmpty());
    }

    /**
     * Zone names are learnt one per exchange. The tail of the last frame changes between setup and
     * the status request, after the status answer zone 2's name is stored as well, and zone 3
     * keeps its default because its name was never fetched.
     */
    @Test
    public void eachMessageLearnsTheNextZoneName() {
        PanelStandIn panel = PanelStandIn.at(NUMBER);
        panel.zoneNames.put(1, "Garage");
        panel.zoneNames.put(2, "Hall");
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        assertTrue(panel.lastReceived().endsWith("01d0317d)"));
        confirm(main, R.id.btnStatus);
        assertTrue(panel.lastReceived().endsWith("01d0317e)"));
        assertEquals("Hall", main.database.getZonePayload("Panel", "zone2"));
        tab(main, R.id.bt3);
        assertEquals("Garage", text(bypassRow(main, 1), R.id.bypass_text));
        assertEquals("Hall", text(bypassRow(main, 2), R.id.bypass_text));
        assertEquals("Zone 3", text(bypassRow(main, 3), R.id.bypass_text));
    }

    @Test
    public void namesFromFirmwareTwoAreDecoded() {
        PanelStandIn panel = PanelStandIn.at(NUMBER);
        panel.idn = "PRIMA16 02.0100.001";
        panel.partNames.put(1, "Home");
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        assertTrue(panel.lastReceived().endsWith("07e034cf)"));
        assertEquals("Home", main.database.getPartPayload("Panel", "part1"));
    }

    @Test
    public void panelCodeIsStoredAndLastMessageResent() {
        PanelStandIn panel = PanelStandIn.at(NUMBER);
        panel.authCode = "87654321";
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        assertTrue(panel.lastReceived().contains("0570887654321055"));
        assertEquals("87654321", PreferenceManager.getDefaultSharedPreferences(main).getString("Auth", null));
        assertEquals("87654321", main.database.getAuth(NUMBER));
        assertEquals(R.drawable.status_disarm, icon(main));
    }

    @Test
    public void busyPanelAndSilentPanelEachShowTheirDialog() {
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        PanelStandIn.at(NUMBER).busy = true;
        confirm(main, R.id.btnStatus);
        assertEquals(main.getString(R.string.panel_response_busy_title), Host.title(Host.dialog()));
        assertEquals(main.getString(R.string.panel_response_busy_message), "" + shadowOf(Host.dialog()).getMessage());

        PanelStandIn.at("+48600100201").silent = true;
        Host.setNumber(main, "+48600100201");
        // ConfigTimerTask is run directly instead of waiting out its real delay.
        new ConfigTimerTask(main).run();
        Host.idle();
        AlertDialog check = Host.dialog();
        assertEquals(main.getString(R.string.check_gsm_title), Host.title(check));
        Host.ok(check);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Adding a second panel shows the panel selector in place of the logo and makes Second current
     * with its state 3. Choosing Panel again loads the first panel's number, idn and state, and
     * the later status and zone names go to it alone.
     */
    @Test
    public void panelSelectorLoadsTheChosenPanel() {
        PanelStandIn.at(NUMBER).zoneNames.put(1, "Garage");
        PanelStandIn second = PanelStandIn.at("+48600100202");
        second.partitions[0] = 3;
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        Host.addPanel(main, "Second", "+48600100202");
        Host.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.panel_Selector).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.logo).getVisibility());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("currentState1", 0));

        main.panelSpinner.setSelection(main.panelNames.indexOf("Panel"));
        Host.settle();
        assertEquals(NUMBER, SmsDeviceClient.config.phoneNumber);
        assertEquals(NUMBER, PreferenceManager.getDefaultSharedPreferences(main).getString("Peer", null));
        assertEquals(PanelStandIn.at(NUMBER).idn, SmsDeviceClient.config.idn);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("currentState1", 0));
        // Counting Second's texts before the status shows that the command reached only the first
        // panel.
        int sentToSecond = second.received.size();
        confirm(main, R.id.btnStatus);
        assertTrue(PanelStandIn.at(NUMBER).lastReceived().contains("05500"));
        assertEquals(sentToSecond, second.received.size());
        tab(main, R.id.bt3);
        assertEquals("Garage", text(bypassRow(main, 1), R.id.bypass_text));
    }

    /**
     * Lists the spinner's items as strings, in order, so they can be compared with an expected
     * list.
     */
    static java.util.List<String> items(android.widget.Spinner spinner) {
        java.util.List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            items.add("" + spinner.getItemAtPosition(i));
        return items;
    }

    /**
     * A PRIMA64 idn hides the bypass tab and fills the partition spinner with All, a learnt name
     * and a default name, and with All the icon stays unknown. Selecting partition 2, whose state
     * is 3, shows the away icon, and disarm is then sent for that partition.
     */
    @Test
    public void partitionSelectorAimsIconAndCommands() {
        PanelStandIn panel = PanelStandIn.at(NUMBER);
        panel.idn = "PRIMA64  01.0380.001";
        panel.partitions[1] = 3;
        panel.partNames.put(1, "House");
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        Host.settle();
        assertEquals(View.GONE, main.findViewById(R.id.bt3).getVisibility());
        assertEquals(java.util.Arrays.asList("All", "House", "Partition 2"), items(main.partitionSpinner));
        assertEquals(R.drawable.icon_unknown, icon(main));

        // Position 2 is Partition 2, because All holds position 0.
        main.partitionSpinner.setSelection(2);
        Host.settle();
        assertEquals(R.drawable.status_away_arm, icon(main));
        confirm(main, R.id.btnDisarm);
        assertTrue(panel.lastReceived().contains("04603121"));
        assertEquals(1, panel.partitions[1]);
        assertEquals(R.drawable.status_disarm, icon(main));
    }

    /**
     * Tab buttons swap the container fragment and the button backgrounds; a swipe from x 300 to 50
     * moves one tab forward and two swipes the other way return to status. A zoneless panel
     * identified while bypass is open must bring back status and hide bypass. It must also send
     * just the idn query and the status request and leave no contacting dialog showing.
     */
    @Test
    public void tabButtonsAndSwipesSwitchTabs() {
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        tab(main, R.id.bt2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainActivity.OutputsFragment);
        assertEquals(R.drawable.bt_outputs_, shadowOf(main.findViewById(R.id.bt2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bt_security, shadowOf(main.findViewById(R.id.bt1).getBackground()).getCreatedFromResId());
        // Outputs to bypass.
        swipe(main, 300, 50);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainActivity.BypassFragment);
        // Bypass to outputs, then outputs to status.
        swipe(main, 50, 300);
        swipe(main, 50, 300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainActivity.StatusFragment);

        tab(main, R.id.bt3); // a panel with no zones, identified while the bypass tab is open
        PanelStandIn zoneless = PanelStandIn.at("+48600100201");
        zoneless.idn = "PRIMA64  01.0380.001";
        Host.setNumber(main, "+48600100201");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainActivity.StatusFragment);
        assertEquals(View.GONE, main.findViewById(R.id.bt3).getVisibility());
        assertEquals(2, zoneless.received.size());
        assertEquals("(idn?)", zoneless.received.get(0));
        assertTrue(zoneless.lastReceived().contains("05500"));
        assertEquals(zoneless.idn, main.database.getIdnByPhone("+48600100201"));
        assertEquals(R.drawable.status_disarm, icon(main));
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            assertTrue(!dialog.isShowing() || !main.getString(R.string.contacting_message).equals("" + shadowOf(dialog).getTitle()));
    }

    static void swipe(MainActivity main, float fromX, float toX) {
        // Builds a 20 ms down, move and up sequence at y 200, with the move halfway between fromX
        // and toX, and sends it through the activity so its touch handling sees a horizontal drag.
        long t = android.os.SystemClock.uptimeMillis();
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, 200, 0));
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, toX, 200, 0));
        Host.idle();
    }

    /**
     * With a PIN stored, the launcher asks for it. A wrong PIN changes the dialog title and starts
     * nothing, while the right one confirmed with Enter starts the main screen once and finishes
     * the launcher.
     */
    @Test
    public void launcherOpensMainScreenOnlyWithTheRightPin() {
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Authentication", true).putString("Authentication_pin", "1234").apply();
        AuthenticationActivity launcher = org.robolectric.Robolectric.setupActivity(AuthenticationActivity.class);
        AlertDialog pin = Host.dialog();
        assertEquals(launcher.getString(R.string.authentication_pin_unlock_text), Host.title(pin));
        Host.type("1111");
        assertEquals(launcher.getString(R.string.authentication_pins_dont_match), Host.title(pin));
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());

        android.widget.EditText field = (android.widget.EditText) shadowOf(pin).getView();
        field.setText("1234");
        // Both key down and key up are sent, as a real press would be; the assertion after the
        // next one checks that the pair opens only one main screen.
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(launcher).getNextStartedActivity()); // one Enter opens one main screen
        assertTrue(launcher.isFinishing());
    }

    /**
     * A frame with a wrong checksum and a frame with a valid checksum but a missing body character
     * are both dropped, so the disarm icon stays; the intact frame then sets the away icon.
     */
    @Test
    public void framesWithBadChecksumOrLengthAreIgnored() {
        MainActivity main = Host.launch();
        Host.setNumber(main, NUMBER);
        PanelStandIn panel = PanelStandIn.at(NUMBER);
        panel.partitions[0] = 3;
        String frame = panel.status();
        // The character after the opening parenthesis becomes 1 or 0, whichever it is not, so the
        // checksum field is wrong and everything else is unchanged.
        String badSum = "(" + (frame.charAt(1) == '0' ? '1' : '0') + frame.substring(2);
        // Starting at index 3 skips the parenthesis and the two checksum characters, and ending at
        // length minus 2 drops the body's last character. Recomputing the checksum over this
        // shorter body keeps it valid, so only the missing character can cause the drop.
        String shortBody = frame.substring(3, frame.length() - 2);
        String badLength = "(" + String.format("%02x", Checksum.compute(shortBody)) + shortBody + ")";
        panel.send(badSum);
        Host.idle();
        panel.send(badLength);
        Host.idle();
        assertEquals(R.drawable.status_disarm, icon(main));
        panel.send(frame);
        Host.idle();
        assertEquals(R.drawable.status_away_arm, icon(main));
    }
}
