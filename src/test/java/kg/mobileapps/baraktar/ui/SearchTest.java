/*
 * Drives a search from the home screen: typing into the search field and submitting with the
 * button or the keyboard's search action. On a phone, matches open in a separate results activity
 * whose rows show favourite stars and open the details. On a tablet, results and details open as
 * panes inside the same activity. The last test checks which controls close the results pane and
 * that a search is ignored while the pane is up.
 */
package kg.mobileapps.baraktar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.github.kevinsawicki.http.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

/**
 * A search from the home screen, on a phone and on a tablet, and the tablet's answers while
 * its results pane is shown.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchTest {

    /**
     * Both museum names match the query "museum", and the tests look rows up by these titles.
     */
    private static final String NOMAD = "Museum of Nomad Culture";
    private static final String CAVE = "Sulaiman Mountain Museum";
    private static final String DESCRIPTION = "A cave museum on the sacred mountain.";

    @Before
    public void setUp() {
        Host.start();
        PreferenceHelper.setBackgroundCreated(true);
        Host.chooseCity("Bishkek");
    }

    /**
     * Only fills the field. Each caller submits separately, either with the search button or with
     * onEditorAction.
     */
    private static EditText type(Activity activity, String query) {
        EditText field = (EditText) activity.findViewById(R.id.search_text);
        field.setText(query);
        return field;
    }

    /**
     * A row counts as starred exactly when its favorite view is visible.
     */
    private static boolean starred(View row) {
        return row.findViewById(R.id.favorite).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aSearchListsTheMatchesWithStarsAndOpensTheDetails() {
        PreferenceHelper.setAppId("searcher");
        // body() makes the request run and be read to the end, so place 303 is marked as a
        // favourite for this app id before the search. Only that row, CAVE, should carry a star.
        HttpRequest.get("https://navigator.example/searcher/places/303/mark_as_favourite.json").body();
        MainActivity main = Host.launch(MainActivity.class, null);
        type(main, "museum");
        main.findViewById(R.id.search_button).performClick();
        Activity results = Host.next(main);
        assertTrue(results instanceof SearchResultListActivity);
        assertFalse(starred(ListRows.row(results, NOMAD)));
        assertFalse(starred(ListRows.row(results, "Karakol Regional Museum")));
        assertTrue(starred(ListRows.row(results, CAVE)));
        ListRows.click(results, CAVE);

        Intent details = shadowOf(results).getNextStartedActivity();
        // The details intent carries the clicked row's id (303) and the from-search flag.
        // Launching it must show the description, which proves the id leads to the right place.
        assertEquals(303L, details.getLongExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_ID, 0));
        assertTrue(details.getBooleanExtra(InstitutionDetailsActivity.EXTRA_FROM_SEARCH, false));
        Host.waitForText(Host.launch(InstitutionDetailsActivity.class, details), DESCRIPTION);
    }

    @Test
    public void anEmptyQueryDoesNothingAndNoMatchSaysSo() {
        MainActivity main = Host.launch(MainActivity.class, null);
        // Both the button click and the keyboard action are tried with empty text, and neither may
        // start an activity.
        main.findViewById(R.id.search_button).performClick();
        type(main, "").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(main).getNextStartedActivity());

        type(main, "no such place").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no match still opens the results screen, and that screen shows the
        // not_found string.
        Host.waitForText(Host.next(main), main.getString(R.string.not_found));
    }

    @Test
    @Config(qualifiers = Host.TABLET)
    public void onTheTabletTheResultsPaneOpensBesideTheMenuAndAClickOpensTheDetails() {
        final TabletMainActivity main = Host.launch(TabletMainActivity.class, null);
        type(main, "museum").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitForText(main, main.getString(R.string.search_results));
        ListRows.click(main, CAVE);
        final View details = main.findViewById(R.id.container_details);
        Host.waitFor("the details pane", () -> Host.findText(details, DESCRIPTION) != null);
        // Back closes the details pane but keeps the results, so CAVE is still found in
        // container1.
        main.onBackPressed();
        Host.waitFor("the results alone", () -> !details.isShown() && Host.findText(main.findViewById(R.id.container1), CAVE) != null);
    }

    @Test
    @Config(qualifiers = Host.TABLET)
    public void whileTheResultsPaneIsShownASearchIsIgnoredAndHomeOrBackCloseIt() {
        final TabletMainActivity main = Host.launch(TabletMainActivity.class, null);
        final View pane = main.findViewById(R.id.container1);
        final View form = main.findViewById(R.id.search_form);
        type(main, "museum").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitForText(main, NOMAD);
        type(main, "theatre");
        main.findViewById(R.id.search_button).performClick();
        // Idling a full second lets any delayed work run, so an ignored search has had every
        // chance to change the pane before NOMAD is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(Host.findText(pane, NOMAD));
        assertFalse(form.isShown());

        // The app-name item in the left menu is the way home, and it must hide the results pane
        // and show the form again.
        Host.findText(main.findViewById(R.id.left_menu), main.getString(R.string.app_name)).performClick();
        Host.waitFor("the home screen", () -> form.isShown() && !pane.isShown());

        type(main, "museum").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitForText(main, NOMAD);
        // The first back closes only the results pane, so the activity stays. The second back
        // finishes it.
        main.onBackPressed();
        Host.waitFor("the home screen", () -> form.isShown() && !pane.isShown());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
