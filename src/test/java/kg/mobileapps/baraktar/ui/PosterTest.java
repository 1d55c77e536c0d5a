/*
 * Tests the events poster on both layouts: its rows show a description, a date in Russian, an icon
 * and a "new" ribbon, and opening an event shows its institution's details on the events tab. The
 * phone test builds PosterActivity with an ActivityController from the intent MainActivity
 * recorded. That way it can pause, stop, restart and resume the same instance and check that only
 * the opened event loses its ribbon. On the tablet the details open beside the list, and the
 * ribbon must clear without any lifecycle step.
 */
package kg.mobileapps.baraktar.ui;

import static kg.mobileapps.baraktar.ui.ListRows.click;
import static kg.mobileapps.baraktar.ui.ListRows.isNew;
import static kg.mobileapps.baraktar.ui.ListRows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class PosterTest {

    @Before
    public void setUp() {
        Host.start();
        Host.chooseCity("Bishkek");
        PreferenceHelper.setBackgroundCreated(true);
    }

    @Test
    public void phonePosterOpensTheEventOnItsInstitutionsEventsTabAndShowsItSeenOnReturn() {
        MainActivity main = Host.launch(MainActivity.class, null);
        main.findViewById(R.id.drawer_handle).performClick();
        Host.findText(main.findViewById(R.id.left_menu), main.getString(R.string.poster)).performClick();
        ActivityController<PosterActivity> controller = Robolectric
                .buildActivity(PosterActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PosterActivity poster = controller.get();
        Host.waitForText(poster, "Free city walk");
        assertTrue(Host.findText(row(poster, "Plov evening"), "Chef's plov and komuz music") != null);
        TextView date = (TextView) row(poster, "Plov evening").findViewById(R.id.datetime);
        // Only the start of the date is compared: a Russian weekday, day, month and year.
        assertTrue(date.getText().toString().startsWith("суббота, 5 октября 2013"));
        ImageView icon = (ImageView) row(poster, "Plov evening").findViewById(R.id.icon);
        Host.waitFor("icon", () -> icon.getDrawable() instanceof BitmapDrawable);
        // Dungan food festival must not be listed at all.
        assertNull(Host.findText(poster.getWindow().getDecorView(), "Dungan food festival"));
        assertTrue(isNew(poster, "Plov evening"));
        // A recycled row view must get its icon back after it has shown another event.
        ListRows.reuseForIcon(poster, "Plov evening", "Free city walk");

        click(poster, "Plov evening");
        // Pausing and stopping puts the poster in the background while the details are in front,
        // so the later restart and resume run its return path.
        controller.pause().stop();
        Activity details = Host.next(poster);
        assertEquals(InstitutionDetailsActivity.class, details.getClass());
        Host.waitForText(details, "Navruz Chaikhana");
        Host.waitForText(details, "The chef cooks plov on an open fire while musicians play.");
        assertTrue(details.findViewById(R.id.tab_selector_events).isSelected());
        // The first back must take away the event's text from the details, and the second must
        // close the screen.
        details.onBackPressed();
        ListRows.waitGone(details, "The chef cooks plov on an open fire while musicians play.");
        details.onBackPressed();
        assertTrue(details.isFinishing());

        controller.restart().resume();
        // After the return, the opened event must lose its ribbon while an unopened one keeps it.
        Host.waitFor("seen", () -> !isNew(poster, "Plov evening"));
        assertTrue(isNew(poster, "Premiere of Manas"));
    }

    @Test
    @Config(qualifiers = Host.TABLET)
    public void tabletPosterOpensTheEventInTheDetailsPane() {
        TabletMainActivity main = Host.launch(TabletMainActivity.class, null);
        // On the tablet the poster entry is tapped in the left menu without opening a drawer
        // first.
        Host.findText(main.findViewById(R.id.left_menu), main.getString(R.string.poster)).performClick();
        assertTrue(isNew(main, "Premiere of Manas"));
        click(main, "Premiere of Manas");
        Host.waitForText(main, "Drama Theatre");
        Host.waitForText(main, "The Manas epic in a new staging.");
        assertTrue(main.findViewById(R.id.tab_selector_events).isSelected());
        // The ribbon of the opened event must clear in the list beside the details, while another
        // event keeps its ribbon.
        Host.waitFor("seen", () -> !isNew(main, "Premiere of Manas"));
        assertTrue(isNew(main, "Plov evening"));
    }
}
