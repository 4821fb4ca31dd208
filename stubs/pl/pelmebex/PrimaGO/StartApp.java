package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.pelmebex.PRiMAgo.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, hosted by Robolectric (mvn test -Dtest=StartApp): the launcher runs as a phone
 * would start it, is followed into the main screen, and what that screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AuthenticationActivity launcher = Robolectric.setupActivity(AuthenticationActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next == null) {
            System.out.println("Launcher waits for the PIN");
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Main screen, tab: "
                + main.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
        print(main.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + ((TextView) view).getText() + "]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
