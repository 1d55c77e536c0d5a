/*
 * Walks the category browser through the UI under Robolectric, against the backend that Host.start
 * prepares and with Bishkek chosen. On a phone each level is its own activity, which the tests
 * follow with Host.next and check for its rows and for its slide animations forward and back. On a
 * tablet a single TabletMainActivity slides panes. panes() reads which of container1, container2
 * and container_details are in sight and at what x, and the tests check this after each click and
 * each Back. They include the order in which Back closes event details, place details and the
 * lists.
 */
package kg.mobileapps.baraktar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

/**
 * Categories, their subcategories and institutions down to an institution's details, on a phone
 * and on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        Host.start();
        Host.chooseCity("Bishkek");
        PreferenceHelper.setBackgroundCreated(true);
    }

    /** From the phone's main screen through the drawer's category and the lists to a place's details. */
    public static Activity openOnPhone(String category, String subcategory, String place) {
        // The drawer is opened by its handle first, since waitForText only finds shown views and
        // the category text sits in the drawer.
        Activity main = Host.launch(MainActivity.class, null);
        main.findViewById(R.id.drawer_handle).performClick();
        Host.waitForText(main, category).performClick();
        Activity subcategories = Host.next(main);
        ListRows.click(subcategories, subcategory);
        Activity places = Host.next(subcategories);
        ListRows.click(places, place);
        return Host.next(places);
    }

    /**
     * Reads only the rows the ListView has created as children, so rows out of sight are not
     * listed; each title ends with a semicolon, e.g. "Bars;Cafes;Restaurants;".
     */
    private static String rows(View list) {
        String rows = "";
        for (int i = 0; i < ((ListView) list).getChildCount(); i++) {
            rows += ((TextView) ((ListView) list).getChildAt(i).findViewById(R.id.institution_title)).getText() + ";";
        }
        return rows;
    }

    /** The panes in sight once they have slid (the menu hides those left of it), e.g. "container1@131 container2@451". */
    private static String panes(Activity tablet) {
        // Uptime is Robolectric's clock, which waitFor moves on 50 ms per round, so this takes
        // about ten rounds and lets the slide animations run to their end.
        long end = SystemClock.uptimeMillis() + 500;
        Host.waitFor("the slides", () -> SystemClock.uptimeMillis() > end);
        String panes = "";
        for (int id : new int[] {R.id.container1, R.id.container2, R.id.container_details}) {
            View pane = tablet.findViewById(id);
            // A pane counts when it is shown and its x lies within the window's width; a pane slid
            // to a negative x or past the right edge is left out.
            if (pane.isShown() && pane.getX() >= 0 && pane.getX() < pane.getRootView().getWidth()) {
                panes += tablet.getResources().getResourceEntryName(id) + "@" + Math.round(pane.getX()) + " ";
            }
        }
        return panes.trim();
    }

    @Test
    public void phone() {
        Activity main = Host.launch(MainActivity.class, null);
        main.findViewById(R.id.drawer_handle).performClick();
        Host.waitForText(main, "Food and drink").performClick();
        // The pending enter animation is read from the activity that started the next one, before
        // Host.next launches it.
        assertEquals(R.anim.slide_in_from_right, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        Activity subcategories = Host.next(main);
        Host.waitForText(subcategories, "Food and drink");
        Host.waitForText(subcategories, "Restaurants");
        assertEquals("Bars;Cafes;Restaurants;", rows(subcategories.findViewById(android.R.id.list)));

        ListRows.click(subcategories, "Restaurants");
        assertEquals(R.anim.slide_in_from_right, shadowOf(subcategories).getPendingTransitionEnterAnimationResourceId());
        Activity places = Host.next(subcategories);
        Host.waitForText(places, "Navruz Chaikhana");
        assertEquals("Navruz Chaikhana;", rows(places.findViewById(android.R.id.list)));

        ListRows.click(places, "Navruz Chaikhana");
        Activity details = Host.next(places);
        assertTrue(details instanceof InstitutionDetailsActivity);
        Host.waitForText(details, "Navruz Chaikhana");

        // Back finishes the details with the slide from the left, the reverse of the forward
        // slide.
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertEquals(R.anim.slide_in_from_left, shadowOf(details).getPendingTransitionEnterAnimationResourceId());
        places.onBackPressed();
        assertTrue(places.isFinishing());
        subcategories.onBackPressed();
        // Back from the subcategories does not only finish: it starts MainActivity, again sliding
        // in from the left.
        Intent home = shadowOf(subcategories).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(R.anim.slide_in_from_left, shadowOf(subcategories).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    @Config(qualifiers = Host.TABLET)
    public void tablet() {
        Activity tablet = Host.launch(TabletMainActivity.class, null);
        Host.waitForText(tablet, "Food and drink").performClick();
        Host.waitForText(tablet, "Restaurants");
        // With one list open, container1 is the only pane in sight, at the x given.
        assertEquals("container1@131", panes(tablet));
        assertEquals("Bars;Cafes;Restaurants;", rows(tablet.findViewById(R.id.fragment_container1).findViewById(android.R.id.list)));

        ListRows.click(tablet, "Restaurants");
        Host.waitForText(tablet, "Navruz Chaikhana");
        assertEquals("container1@131 container2@451", panes(tablet));
        assertEquals("Navruz Chaikhana;", rows(tablet.findViewById(R.id.fragment_container2).findViewById(android.R.id.list)));

        ListRows.click(tablet, "Navruz Chaikhana");
        // Opening details shifts everything one slot left: container1 slides out, container2 takes
        // its place and the details take the second slot.
        assertEquals("container2@131 container_details@451", panes(tablet));
        Host.waitForText(tablet, "Info");
        tablet.onBackPressed();
        assertEquals("container1@131 container2@451", panes(tablet));
        // Clicking the title closes every pane and leaves the search field in view.
        Host.waitForText(tablet, "Baraktar").performClick();
        assertEquals("", panes(tablet));
        assertTrue(tablet.findViewById(R.id.search_text).isShown());
    }

    @Test
    @Config(qualifiers = Host.TABLET)
    public void tabletBackClosesEventDetailsFirstThenTheDetailsOfAListOrOfASearch() {
        Activity tablet = Host.launch(TabletMainActivity.class, null);
        Host.waitForText(tablet, "Food and drink").performClick();
        ListRows.click(tablet, "Restaurants");
        ListRows.click(tablet, "Navruz Chaikhana");
        Host.waitForText(tablet, "Events").performClick();
        ListRows.click(tablet, "Plov evening");
        Host.waitForText(tablet, "The chef cooks plov on an open fire while musicians play.");
        // The first Back closes only the event details and shows the place's events again, while
        // the panes keep their places.
        tablet.onBackPressed();
        Host.waitForText(tablet, "Plov evening");
        assertEquals("container2@131 container_details@451", panes(tablet));
        tablet.onBackPressed();
        // Each further Back removes one level: the place details, then the places, then the
        // subcategories.
        assertEquals("container1@131 container2@451", panes(tablet));
        tablet.onBackPressed();
        assertEquals("container1@131", panes(tablet));
        tablet.onBackPressed();
        assertEquals("", panes(tablet));

        TextView search = (TextView) tablet.findViewById(R.id.search_text);
        search.setText("museum");
        // The search runs through the editor action, as the keyboard's search key would run it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListRows.click(tablet, "Museum of Nomad Culture");
        Host.waitForText(tablet, "Info");
        // A search result's details open beside the results in container1, not after container2.
        assertEquals("container1@131 container_details@451", panes(tablet));
        tablet.onBackPressed();
        assertEquals("container1@131", panes(tablet));
        // Back keeps the search results in place, and they still list the other museums.
        Host.waitForText(tablet, "Karakol Regional Museum");
    }
}
