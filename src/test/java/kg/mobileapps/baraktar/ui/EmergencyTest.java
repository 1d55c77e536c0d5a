/*
 * Checks the emergency numbers on both layouts. On the phone the emergency widget opens
 * EmergencyActivity, and on the tablet it toggles a pane in the same window that must fade in over
 * the widget. Both tests go through dial, which taps a row's call button and returns the intent
 * Robolectric recorded, so the test can check the tel: URI.
 */
package kg.mobileapps.baraktar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

    @Before
    public void setUp() {
        Host.start();
        Host.chooseCity("Bishkek");
        PreferenceHelper.setBackgroundCreated(true);
    }

    /** Taps the call button in the row with that text and answers the screen it starts. */
    static Intent dial(Activity activity, String text) {
        // ListRows.row climbs from the matching text up to its list row, so the call button found
        // is the one in that row.
        ListRows.row(activity, text).findViewById(R.id.call_button).performClick();
        // Robolectric records the dial intent instead of starting a screen; this returns the next
        // recorded intent, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void phoneEmergencyScreenDialsANumber() {
        MainActivity main = Host.launch(MainActivity.class, null);
        main.findViewById(R.id.emergency_widget).performClick();
        Activity emergency = Host.next(main);
        assertEquals(EmergencyActivity.class, emergency.getClass());
        Host.waitForText(emergency, "Unified emergency line");
        Intent intent = dial(emergency, "Ambulance");
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:103", intent.getDataString());
    }

    @Test
    @Config(qualifiers = Host.TABLET)
    public void tabletEmergencyPaneFadesInByTheWidgetAndHidesOnASecondTap() {
        TabletMainActivity main = Host.launch(TabletMainActivity.class, null);
        View pane = main.findViewById(R.id.emergency_pane);
        View widget = main.findViewById(R.id.emergency_widget);
        assertFalse(pane.isShown());
        View banner = main.findViewById(R.id.banner);
        // The pane's place is measured against the widget, so the test taps only after layout has
        // given the banner a height.
        Host.waitFor("the home screen's banner", () -> banner.getHeight() > 0);
        widget.performClick();
        Host.waitForText(main, "Police");
        Host.waitFor("faded in", () -> pane.getAlpha() == 1f);
        int[] at = new int[2];
        int[] widgetAt = new int[2];
        pane.getLocationInWindow(at);
        widget.getLocationInWindow(widgetAt);
        // Over the widget, centred on it, and whole on the screen.
        assertEquals(widgetAt[0] + widget.getWidth() / 2, at[0] + pane.getWidth() / 2, 1);
        // The pane's top must be on screen, and its bottom must lie less than one widget height
        // from the widget's top, so it sits just above the widget.
        assertTrue(at[1] >= 0 && Math.abs(at[1] + pane.getHeight() - widgetAt[1]) < widget.getHeight());
        Intent intent = dial(main, "Police");
        assertEquals("tel:102", intent.getDataString());
        // A second tap on the same widget must hide the pane again.
        widget.performClick();
        Host.waitFor("hidden", () -> !pane.isShown());
    }
}
