/*
 * Drives the app in tests both as a person and as the phone would. reset clears static state and
 * timers left by the last test, and launch walks from the launcher into MainActivity. The Settings
 * helpers open SettingsActivity from the fourth tab button, fill its dialogs and hand its result
 * back to the main screen. runService plays started service intents by hand. Every action is
 * followed by running the main looper, so posted work and listeners have finished before a test
 * asserts; settle also moves the clock 100 ms ahead.
 */
package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import pl.pelmebex.PRiMAgo.R;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: a clean start, the launcher, Settings and the main looper. */
final class Host {
    /**
     * The last launched main screen, kept so the next reset can cancel its timers.
     */
    static MainActivity main;

    static void reset() throws Exception {
        // The last test's real-time timers (90 s, 120 s, 7 min) must not reach into this one.
        if (main != null)
            for (java.util.Timer timer : new java.util.Timer[] {main.statusTimer, main.waitTimer, main.configTimer})
                if (timer != null)
                    timer.cancel();
        // The PanelDatabase singleton is set to null by reflection, so the next test does not
        // reuse the previous test's database instance.
        Field db = PanelDatabase.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        // These statics live across tests in one JVM, so the partition, last state and noTimeLeft
        // are set back to fixed values here.
        SmsDeviceClient.setPartition(SmsDeviceClient.Partition.PARTITION_1);
        SmsDeviceClient.lastState = null;
        MainActivity.noTimeLeft = true;
        PanelStandIn.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher and follows it into the main screen. */
    static MainActivity launch() {
        AuthenticationActivity launcher = Robolectric.setupActivity(AuthenticationActivity.class);
        // Robolectric only records the launcher's startActivity call, so the recorded intent is
        // taken and built into a real MainActivity.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    static AlertDialog dialog() {
        // Returns the latest AlertDialog Robolectric saw, which may already have been dismissed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        // Concatenating with an empty string turns the CharSequence title into a String, and a
        // null title into the text null.
        return "" + shadowOf(dialog).getTitle();
    }

    /**
     * The controller of the last SettingsActivity opened by settings, held statically between
     * calls.
     */
    static org.robolectric.android.controller.ActivityController<SettingsActivity> settingsController;

    /** Opens Settings with the main screen's fourth tab button. */
    static SettingsActivity settings(MainActivity main) {
        main.findViewById(R.id.bt4).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        settingsController = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        return settingsController.get();
    }

    /** Leaves Settings, handing its result to the main screen. */
    static void back(MainActivity main, SettingsActivity settings) {
        ShadowActivity shadow = shadowOf(settings);
        // Delivers the result code Settings set to MainActivity's onActivityResult, with a
        // SettingsActivity intent and no data.
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), shadow.getResultCode(), null);
        idle();
    }

    static void click(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        // Clicking through the preference screen runs the preference's click listener as a tap
        // would.
        preference.performClick(settings.getPreferenceScreen());
    }

    /** Presses the dialog's OK and lets the main looper run its listener. */
    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into the latest dialog's field and presses its OK. */
    static void type(String text) {
        // Assumes the latest dialog's whole view is a single EditText.
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        ok(dialog);
    }

    /** Enters a panel number in Settings' number dialog and presses its OK. */
    static void enterNumber(SettingsActivity settings, String number) {
        click(settings, "Peer");
        // The number dialog's view is a group whose first child is the number field.
        AlertDialog dialog = dialog();
        ((EditText) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(number);
        ok(dialog);
    }

    /** Fills Settings' add-panel dialog and presses its OK. */
    static void enterPanel(SettingsActivity settings, String name, String number) {
        click(settings, "GSMPanel_add");
        AlertDialog dialog = dialog();
        // The add-panel dialog holds the name in its first child and the number in its second.
        android.view.ViewGroup fields = (android.view.ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(number);
        ok(dialog);
    }

    /** Sets the panel number in Settings, as a person would, and returns to the main screen. */
    static void setNumber(MainActivity main, String number) {
        SettingsActivity settings = settings(main);
        enterNumber(settings, number);
        back(main, settings);
    }

    /** Adds a panel in Settings, as a person would, and returns to the main screen. */
    static void addPanel(MainActivity main, String name, String number) {
        SettingsActivity settings = settings(main);
        enterPanel(settings, name, number);
        back(main, settings);
    }

    /** Lets the main looper run as time passes, e.g. for a spinner's selection. */
    static void settle() {
        // idleFor advances the looper clock by 100 ms, so delayed posts such as spinner selection
        // callbacks get to run, which plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Runs the next service intent the app started, as the phone would; false when none is left. */
    static boolean runService() {
        // Started services are only recorded, so each one is pulled off the queue in start order.
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null)
            return false;
        // The service is created and onHandleIntent is called on this thread, so its work is done
        // before the looper is idled.
        Robolectric.buildService(backgroundSmsParserService.class, intent).create().get().onHandleIntent(intent);
        idle();
        return true;
    }
}
