package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;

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
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void startWithoutPanelAsksToConfigureAndOpensSettings() {
        MainActivity main = Host.launch();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainActivity.StatusFragment);
        AlertDialog configure = Host.dialog();
        assertEquals(main.getString(R.string.configure_message), Host.title(configure));
        configure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btnStatus).performClick();
        assertNotSame(configure, Host.dialog());
        assertEquals(main.getString(R.string.configure_message), Host.title(Host.dialog()));
    }
}
