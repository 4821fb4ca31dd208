package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.pelmebex.PRiMAgo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the main screen's fourth tab button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String NUMBER = MainScreenTest.NUMBER;
    MainActivity main;
    SettingsActivity settings;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        main = Host.launch();
        Host.setNumber(main, NUMBER);
        settings = Host.settings(main);
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    void addPanel(String name, String number) {
        Host.enterPanel(settings, name, number);
    }

    /** Asserts that the latest dialog is a new error dialog with this message. */
    AlertDialog refused(AlertDialog before, int message) {
        AlertDialog error = Host.dialog();
        assertNotSame(before, error);
        assertEquals(settings.getString(message), "" + shadowOf(error).getMessage());
        return error;
    }

    @Test
    public void addedPanelIsStoredWithDefaultsAndBecomesCurrent() {
        addPanel("Second", "+48 600 100 202");
        PanelDatabase db = settings.dataStore;
        assertEquals("+48600100202", db.getPhoneNumber("Second"));
        assertEquals(settings.getString(R.string.out_1_name), db.getOutputA("Second"));
        assertEquals(64, db.getZoneNamesByPanel("Second").size());
        assertEquals(10, db.getPartNamesByPanel("Second").size());
        assertEquals("Second", prefs.getString("GSMPanel", null));
        assertEquals(3, shadowOf(settings).getResultCode());
    }

    @Test
    public void addPanelRefusesBadInput() {
        String[][] cases = {
                {"", "+48600100202", "" + R.string.gsm_panel_change_name_too_short_error},
                {"Second", "+4860010", "" + R.string.need_telephone_number_prefix},
                {"Second", "+48600abc202", "" + R.string.need_telephone_number_prefix},
                {"Second", "48600100202000", "" + R.string.need_telephone_number_prefix},
                {"Panel", "+48600100202", "" + R.string.gsm_panel_add_dialog_name_error},
                {"Second", NUMBER, "" + R.string.gsm_panel_add_dialog_phone_error}};
        for (String[] c : cases) {
            AlertDialog before = Host.dialog();
            addPanel(c[0], c[1]);
            refused(before, Integer.parseInt(c[2]));
            assertEquals(1, settings.dataStore.getPanelCount());
        }
    }

    @Test
    public void panelPickerChoosesAndDeleteRemovesTheCurrentPanel() {
        addPanel("Second", "+48600100202");
        Host.click(settings, "GSMPanel");
        ListView list = (ListView) shadowOf(Host.dialog()).getView();
        int panel = settings.panelNames.indexOf("Panel");
        list.performItemClick(list.getAdapter().getView(panel, null, list), panel, panel);
        assertEquals("Panel", prefs.getString("GSMPanel", null));
        assertEquals(NUMBER, prefs.getString("Peer", null));
        assertEquals(NUMBER, "" + settings.findPreference("Peer").getSummary());
        assertEquals(3, shadowOf(settings).getResultCode());

        Host.click(settings, "GSMPanel_delete");
        Host.ok(Host.dialog());
        assertFalse(settings.dataStore.hasPanelByName("Panel"));
        assertEquals(0, settings.dataStore.getZoneNamesByPanel("Panel").size());
        assertEquals(0, settings.dataStore.getPartNamesByPanel("Panel").size());
        assertEquals("Second", prefs.getString("GSMPanel", null));

        AlertDialog before = Host.dialog();
        Host.click(settings, "GSMPanel_delete");
        refused(before, R.string.gsm_panel_delete_error);
        assertTrue(settings.dataStore.hasPanelByName("Second"));
    }

    void rename(String name) {
        Host.click(settings, "GSMPanel_name");
        Host.type(name);
    }

    @Test
    public void renameMovesZonesAndPartitionsAndRefusesEmptyOrTakenNames() {
        rename("Home");
        assertTrue(settings.dataStore.hasPanelByName("Home"));
        assertEquals(64, settings.dataStore.getZoneNamesByPanel("Home").size());
        assertEquals(10, settings.dataStore.getPartNamesByPanel("Home").size());
        assertEquals("Home", prefs.getString("GSMPanel", null));
        prefs.edit().remove("GSMPanel").apply(); // the stored choice is lost: Settings opens on a panel that exists
        Host.back(main, settings);
        settings = Host.settings(main);
        assertEquals("Home", settings.currentPanel);

        addPanel("Second", "+48600100202");
        AlertDialog before = Host.dialog();
        rename("Home");
        AlertDialog error = Host.dialog();
        assertNotSame(before, error);
        assertEquals(settings.getString(R.string.gsm_panel_change_name_too_short_error), "" + shadowOf(error).getMessage());
        rename("");
        assertNotSame(error, Host.dialog());
        assertTrue(settings.dataStore.hasPanelByName("Second"));
    }

    void number(String number) {
        Host.enterNumber(settings, number);
    }

    @Test
    public void newNumberResetsThePanelAndIdentifiesItAgain() {
        Host.back(main, settings);
        PanelStandIn.at(NUMBER).authCode = "87654321";
        MainScreenTest.confirm(main, R.id.btnAwayArm);
        settings = Host.settings(main);
        number("+48 600 100 203");
        PanelDatabase db = settings.dataStore;
        assertEquals("+48600100203", db.getPhoneNumber("Panel"));
        assertEquals(0, db.getCurrentState1ByPhone("+48600100203"));
        assertEquals("01234567", db.getAuth("+48600100203"));
        assertEquals(null, db.getIdnByPhone("+48600100203"));
        assertEquals(2, shadowOf(settings).getResultCode());
        Host.back(main, settings);
        assertEquals("(idn?)", PanelStandIn.at("+48600100203").received.get(0));
    }

    @Test
    public void badOrTakenNumbersAreRefused() {
        addPanel("Second", "+48600100202");
        String[][] cases = {
                {"+4860010", "" + R.string.need_telephone_number_prefix},
                {"+48600abc203", "" + R.string.need_telephone_number_prefix},
                {"48600100203", "" + R.string.need_telephone_number_prefix},
                {NUMBER, "" + R.string.gsm_panel_add_dialog_phone_error}};
        for (String[] c : cases) {
            AlertDialog before = Host.dialog();
            number(c[0]);
            refused(before, Integer.parseInt(c[1]));
            assertEquals("+48600100202", settings.dataStore.getPhoneNumber("Second"));
        }
    }

    @Test
    public void outputNamesAreSavedAndShownOnTheOutputsTab() {
        Host.click(settings, "out2Name");
        AlertDialog before = Host.dialog();
        Host.type("Gate");
        refused(before, R.string.out_name_too_short_error);
        Host.click(settings, "out2Name");
        Host.type("Garage gate");
        assertEquals("Garage gate", prefs.getString("out2Name", null));
        assertEquals("Garage gate", settings.dataStore.getOutputB("Panel"));
        assertEquals("Garage gate", "" + settings.findPreference("out2Name").getSummary());
        Host.back(main, settings);
        MainScreenTest.tab(main, R.id.bt2);
        assertEquals("Garage gate", MainScreenTest.text(MainScreenTest.outputRow(main, 1), R.id.out_name));
    }

    @Test
    public void pinIsSwitchedOnWithThreeToEightDigitsAndOffWithTheSamePin() {
        Host.click(settings, "Authentication");
        Host.type("12");
        assertEquals(settings.getString(R.string.authentication_pins_dont_match), Host.title(Host.dialog()));
        assertFalse(prefs.getBoolean("Authentication", true));
        Host.type("1234");
        assertTrue(prefs.getBoolean("Authentication", false));
        assertEquals("1234", prefs.getString("Authentication_pin", null));

        Host.click(settings, "Authentication");
        Host.type("4321");
        assertEquals(settings.getString(R.string.authentication_pins_dont_match), Host.title(Host.dialog()));
        Host.type("1234");
        assertFalse(prefs.getBoolean("Authentication", true));
        assertFalse(prefs.contains("Authentication_pin"));

        Host.click(settings, "Authentication");
        Host.settingsController.pause();
        assertFalse(prefs.getBoolean("Authentication", true));
    }
}
