/*
 * Walks the tablet main screen through a scripted series of menu and row clicks. After each click
 * it compares a one-line summary of what is visible: whether the search form shows, the titles of
 * the first and second panes, and whether the details pane is on screen. A pane counts only when
 * it is shown and horizontally inside the window, so panes slid aside read as "-". Each step waits
 * for the expected summary and then idles half a second before the next click.
 */
package kg.mobileapps.baraktar.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;

/**
 * The tablet main screen's answers to the menu's items in each state of its panes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class TabletMenuTest {

    /**
     * A new activity is launched in setUp for the test, after a city has been chosen.
     */
    private TabletMainActivity main;

    @Before
    public void setUp() {
        Host.start();
        Host.chooseCity("Bishkek");
        main = Host.launch(TabletMainActivity.class, null);
    }

    /**
     * isShown alone stays true for a pane moved off to the side, so its x must also fall within
     * the decor view's width.
     */
    private boolean onScreen(View container) {
        return container.isShown() && container.getX() >= 0 && container.getX() < main.getWindow().getDecorView().getWidth();
    }

    private String pane(int id) {
        View container = main.findViewById(id);
        return onScreen(container) ? ((TextView) container.findViewById(R.id.title)).getText().toString() : "-";
    }

    /** What the screen shows: the search form, the first and second panes' titles, the details. */
    private String panes() {
        // The search form is recognised by the exchange_rates text appearing anywhere in the
        // window.
        boolean search = Host.findText(main.getWindow().getDecorView(), main.getString(R.string.exchange_rates)) != null;
        return (search ? "search" : "-") + " | " + pane(R.id.container1) + " | " + pane(R.id.container2) + " | "
                + (onScreen(main.findViewById(R.id.container_details)) ? "details" : "-");
    }

    private void menu(String title, String expected) {
        Host.findText(main.findViewById(R.id.left_menu), title).performClick();
        expect(expected);
    }

    private void expect(String expected) {
        try {
            // If the wait times out, assertEquals is run on the same summary, so a failure prints
            // the expected and actual summaries side by side.
            Host.waitFor(expected, () -> expected.equals(panes()));
        } catch (AssertionError e) {
            assertEquals(expected, panes());
        }
        // The half-second idle lets any remaining movement finish before the next click, so the
        // next summary starts from a settled screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void row(String text, String expected) {
        ListRows.click(main, text);
        expect(expected);
    }

    @Test
    public void theMenuAnswersInEachStateOfThePanes() {
        expect("search | - | - | -");
        // Each menu item replaces the first pane's title and clears the second pane.
        menu("Culture and leisure", "- | Culture and leisure | - | -");
        // One pane
        menu("Events", "- | Events | - | -");
        menu("Baraktar", "search | - | - | -");
        menu("Culture and leisure", "- | Culture and leisure | - | -");
        row("Museums", "- | Culture and leisure | Museums | -");
        // Two panes
        menu("Food and drink", "- | Food and drink | - | -");
        row("Cafes", "- | Food and drink | Cafes | -");
        menu("Events", "- | Events | - | -");
        menu("Food and drink", "- | Food and drink | - | -");
        row("Restaurants", "- | Food and drink | Restaurants | -");
        menu("Baraktar", "search | - | - | -");
        // Details
        menu("Food and drink", "- | Food and drink | - | -");
        row("Restaurants", "- | Food and drink | Restaurants | -");
        // A row in the second pane opens the details, and the first pane then no longer counts as
        // on screen.
        row("Navruz Chaikhana", "- | - | Restaurants | details");
        // The first pane is parked behind the menu, which hides it.
        assertEquals(PixelFormat.OPAQUE, main.findViewById(R.id.left_menu).getBackground().getOpacity());
        menu("Events", "- | Events | - | -");
        // The Events list is a first pane whose row opens the details directly, with no second
        // pane.
        row("Plov evening", "- | Events | - | details");
        menu("Where to stay", "- | Where to stay | - | -");
        row("Hotels", "- | Where to stay | Hotels | -");
        row("Hotel Tian Shan", "- | - | Hotels | details");
        // From the details state, the app-name item returns straight to the search form.
        menu("Baraktar", "search | - | - | -");
    }
}
