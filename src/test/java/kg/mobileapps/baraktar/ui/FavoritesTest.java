/*
 * Exercises the login, the favourite star and the favourites list on phone and tablet layouts,
 * against the backend the tests reach over HTTP. The helpers also talk to that backend directly:
 * token posts the login for EMAIL to learn the app id it issues, mark favours places for an app id
 * before a screen opens, and Backend.favourites reads back what the screens stored. loginDialog,
 * list and loaded wait until a fragment, list or details view is ready before a test taps it.
 * returnResult does by hand what the system does when a details screen finishes: it hands the
 * result code to the screen that started it.
 */
package kg.mobileapps.baraktar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

/**
 * Login, favouring an institution and the favourites list, through the screens on the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FavoritesTest {

    /**
     * Every sign-in uses this e-mail, and token posts it again to learn the app id the login
     * should have stored.
     */
    private static final String EMAIL = "traveller@example.kg";
    /**
     * This app id is set straight into the preferences for tests that start already logged in.
     */
    private static final String APP = "app6";
    private static final String NO_FAVORITES = "You have no favorites yet. Tap the star on a place to add it here.";
    /**
     * The places are marked in the order 301, 101, 201, but the list must show them in this
     * alphabetical order, and later checks compare against parts of it.
     */
    private static final List<String> SORTED = Arrays.asList("Hotel Tian Shan", "Museum of Nomad Culture", "Navruz Chaikhana");

    @Before
    public void setUp() {
        Host.start();
        PreferenceHelper.setBackgroundCreated(true);
        Host.chooseCity("Bishkek");
    }

    @Test
    public void favoritesAskForLoginOnThePhone() throws Exception {
        MainActivity main = Host.launch(MainActivity.class, null);
        FavoriteListActivity favorites = openFavorites(main);
        // Cancelling the login on the phone must leave the favourites screen and start
        // MainActivity.
        loginDialog(favorites).findViewById(R.id.cancel_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());

        favorites = openFavorites(main);
        View dialog = loginDialog(favorites);
        // A blank, whitespace-only e-mail must keep the dialog open and show a prompt instead of
        // signing in.
        signIn(dialog, "  ");
        assertEquals("Enter your e-mail address", ((TextView) dialog.findViewById(R.id.login_message)).getText().toString());
        assertTrue(dialog(favorites).getDialog().isShowing());
        signIn(dialog, EMAIL);
        Host.waitForText(favorites, NO_FAVORITES);
        // After a successful sign-in the dialog fragment is removed, so the lookup by its tag
        // returns null.
        assertNull(dialog(favorites));
        // The stored app id must be the token the backend issues for the same e-mail.
        assertEquals(token(), PreferenceHelper.getAppId());
    }

    /** The user's favourites, kept on the server, show after the login and open their details. */
    @Test
    @Config(qualifiers = Host.TABLET)
    public void favoritesAskForLoginOnTheTablet() throws Exception {
        final TabletMainActivity main = Host.launch(TabletMainActivity.class, null);
        Host.waitForText(main, "Favorites").performClick();
        loginDialog(main).findViewById(R.id.cancel_button).performClick();
        // Cancel on the tablet returns to the home screen, where the search field and the city
        // marker show.
        Host.waitFor("Home", () -> main.findViewById(R.id.search_text).isShown() && main.findViewById(R.id.city_marker).isShown());
        // The selector is looked up in the parent of the Baraktar text in the left menu, so it is
        // the selector of that menu entry.
        assertTrue(((View) Host.findText(main.findViewById(R.id.left_menu), "Baraktar").getParent()).findViewById(R.id.selector).isSelected());

        // Place 101 is marked for the token's app id before the login, so the list shows one row
        // once signed in.
        mark(token(), 101);
        Host.waitForText(main, "Favorites").performClick();
        signIn(loginDialog(main), EMAIL);
        // On the tablet fragment_container1 holds the list, and tapping its only row must load the
        // details into container_details.
        click(list(main.findViewById(R.id.fragment_container1), 1), 0);
        loaded(main.findViewById(R.id.container_details));
        assertEquals(token(), PreferenceHelper.getAppId());
    }

    @Test
    public void theStarOfATourismTypeAsksForLoginAndThenToggles() {
        MainActivity main = Host.launch(MainActivity.class, null);
        main.findViewById(R.id.holiday).performClick();
        Activity types = Host.next(main);
        // Waits for the four tourism types and opens the first of them.
        click(list(types, 4), 0);
        Activity details = Host.next(types);
        View star = loaded(details).findViewById(R.id.favorite);
        // While logged out a tap on the star brings up the login dialog, and the favourite is set
        // only by the second tap after the login.
        star.performClick();
        signIn(loginDialog((FragmentActivity) details), EMAIL);
        // The app id turns non-empty once the login has stored one.
        Host.waitFor("the login", () -> !PreferenceHelper.getAppId().isEmpty());
        star.performClick();
        Host.waitFor("the answer", () -> FavoriteCache.instance.isFavorite(FavoriteCache.Type.TOURISM, 41));
        assertTrue(star.isSelected());
        // The server must then hold exactly one favourite, keyed tourism_type/41.
        assertEquals(Collections.singleton("tourism_type/41"), Backend.favourites(PreferenceHelper.getAppId()));
    }

    /** Login from the star, then the star in the details marks the place and the results show it. */
    @Test
    public void theStarOfAnInstitutionTogglesItOnThePhone() {
        MainActivity main = Host.launch(MainActivity.class, null);
        EditText search = (EditText) main.findViewById(R.id.search_text);
        search.setText("museum");
        // Sending IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = Host.next(main);
        ListView list = list(results, 3);
        // The row is looked up by name because the order of the three results is not asserted
        // here.
        int row = names(list).indexOf("Museum of Nomad Culture");
        click(list, row);
        InstitutionDetailsActivity details = (InstitutionDetailsActivity) Host.next(results);
        View star = loaded(details).findViewById(R.id.favorite);
        star.performClick();
        signIn(loginDialog(details), EMAIL);
        Host.waitFor("the login", () -> !PreferenceHelper.getAppId().isEmpty());
        // The login alone already sets RESULT_LOGIN on the details screen, before any star is
        // toggled.
        assertEquals(InstitutionDetailsActivity.RESULT_LOGIN, shadowOf(details).getResultCode());

        star.performClick();
        Host.waitFor("the answer", () -> FavoriteCache.instance.isFavorite(FavoriteCache.Type.INSTITUTION, 301));
        assertTrue(star.isSelected());
        assertEquals(Collections.singleton("place/301"), Backend.favourites(PreferenceHelper.getAppId()));
        details.findViewById(R.id.back_button).performClick();
        assertTrue(details.isFinishing());
        // The result row's star stays invisible until returnResult hands back the details screen's
        // result, after which it must show.
        View rowStar = list.getChildAt(row).findViewById(R.id.favorite);
        assertEquals(View.INVISIBLE, rowStar.getVisibility());
        returnResult(results, details);
        Host.waitFor("the row's star", rowStar::isShown);
    }

    @Test
    public void theFavoritesListOpensTheDetailsAndFollowsAChange() {
        PreferenceHelper.setAppId(APP);
        // The test starts logged in as APP, with three places already favoured on the server.
        mark(APP, 301, 101, 201);
        FavoriteListActivity favorites = openFavorites(Host.launch(MainActivity.class, null));
        ListView list = list(favorites, 3);
        assertEquals(SORTED, names(list));
        // Row 1 of the sorted list is the museum, whose id 301 the intent extra must carry.
        click(list, 1);
        InstitutionDetailsActivity details = (InstitutionDetailsActivity) Host.next(favorites);
        assertEquals(301, details.getIntent().getLongExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_ID, 0));
        View star = loaded(details).findViewById(R.id.favorite);
        assertTrue(star.isSelected());
        star.performClick();
        // Clearing the star must end with RESULT_CHANGED set on the details screen.
        Host.waitFor("the answer", () -> shadowOf(details).getResultCode() == InstitutionDetailsActivity.RESULT_CHANGED);
        assertFalse(star.isSelected());
        // The server must be left with two of the three favourites.
        assertEquals(2, Backend.favourites(APP).size());
        details.onBackPressed();
        returnResult(favorites, details);
        // The list drops the museum only after returnResult passes RESULT_CHANGED back to it.
        Host.waitFor("the list", () -> list.getCount() == 2);
        assertEquals(Arrays.asList(SORTED.get(0), SORTED.get(2)), names(list));
    }

    @Test
    public void aRecreatedFavoritesScreenShowsItsListAgain() {
        PreferenceHelper.setAppId(APP);
        mark(APP, 301);
        // setup() runs the screen through to resumed, and the first list call waits for its single
        // row before the screen is recreated.
        ActivityController<FavoriteListActivity> controller = Robolectric.buildActivity(FavoriteListActivity.class).setup();
        list(controller.get(), 1);
        // recreate() replaces the screen with a new instance, which must show its row again and
        // accept a RESULT_CHANGED result without an exception.
        FavoriteListActivity favorites = controller.recreate().get();
        click(list(favorites, 1), 0);
        Host.next(favorites);
        // The result is delivered with a null data intent, as returnResult does.
        shadowOf(favorites).receiveResult(shadowOf(favorites).getNextStartedActivityForResult().intent,
                InstitutionDetailsActivity.RESULT_CHANGED, null);
    }

    @Test
    @Config(qualifiers = Host.TABLET)
    public void theFavoritesListFollowsTheStarOnTheTablet() {
        PreferenceHelper.setAppId(APP);
        mark(APP, 301, 101, 201);
        TabletMainActivity main = Host.launch(TabletMainActivity.class, null);
        Host.waitForText(main, "Favorites").performClick();
        ListView list = list(main.findViewById(R.id.fragment_container1), 3);
        assertEquals(SORTED, names(list));
        // Row 2 is Navruz Chaikhana, place 101, as the FavoriteCache check at the end confirms.
        click(list, 2);
        View star = loaded(main.findViewById(R.id.container_details)).findViewById(R.id.favorite);
        assertTrue(star.isSelected());
        star.performClick();
        // On the tablet no result is handed over: the list beside the details must drop the row by
        // itself once the star is cleared.
        Host.waitFor("the list", () -> list.getCount() == 2);
        assertEquals(SORTED.subList(0, 2), names(list));
        assertFalse(star.isSelected());
        assertFalse(FavoriteCache.instance.isFavorite(FavoriteCache.Type.INSTITUTION, 101));
    }

    private static FavoriteListActivity openFavorites(MainActivity main) {
        // On the phone the Favorites entry is in the drawer, so the drawer handle is tapped first.
        main.findViewById(R.id.drawer_handle).performClick();
        Host.waitForText(main, "Favorites").performClick();
        return (FavoriteListActivity) Host.next(main);
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // The login dialog is found by the fragment tag "dialog", and the lookup returns null
        // while no such fragment is added.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static View loginDialog(final FragmentActivity activity) {
        // A fragment's getView is null until its content view is built, so both the fragment and
        // its view are waited for.
        Host.waitFor("the login dialog", () -> dialog(activity) != null && dialog(activity).getView() != null);
        return dialog(activity).getView();
    }

    private static void signIn(View dialog, String email) {
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        dialog.findViewById(R.id.sign_in_button).performClick();
    }

    /** The app id the stand-in gives for EMAIL. */
    private static String token() throws Exception {
        // Posts the login form straight to the backend and reads the token field of the JSON
        // answer, so comparing it with the stored app id holds only if the same e-mail gets the
        // same token each time.
        return new JSONObject(HttpRequest.post("http://api.example/login.json").form("email", EMAIL).body()).getString("token");
    }

    private static void mark(String appId, int... places) {
        for (int id : places) {
            // code() sends the request and reads its status, and the status itself is ignored.
            HttpRequest.get("https://navigator.example/" + appId + "/places/" + id + "/mark_as_favourite.json").code();
        }
    }

    private static View loaded(Activity activity) {
        return loaded(activity.getWindow().getDecorView());
    }

    /** Waits until the details under root show their description, so their star takes taps. */
    private static View loaded(final View root) {
        Host.waitFor("the details", () -> {
            TextView description = (TextView) root.findViewById(R.id.description);
            // The wait goes on while the description is missing, hidden or empty.
            return description != null && description.isShown() && description.length() > 0;
        });
        return root;
    }

    private static ListView list(Activity activity, int rows) {
        return list(activity.getWindow().getDecorView(), rows);
    }

    private static ListView list(final View root, final int rows) {
        Host.waitFor(rows + " rows", () -> {
            ListView list = (ListView) root.findViewById(android.R.id.list);
            // The wait needs exactly rows items in the adapter and at least one laid-out child,
            // because click uses getChildAt, which sees only laid-out rows.
            return list != null && list.getCount() == rows && list.getChildCount() > 0;
        });
        return (ListView) root.findViewById(android.R.id.list);
    }

    private static void click(ListView list, int position) {
        // getChildAt counts laid-out children, not adapter positions, so position picks the right
        // row only while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each item is cast to Institution, so this works only on lists whose adapter holds
            // institutions.
            names.add(((Institution) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** What the system does when the details screen finishes: its result goes to the list screen. */
    private static void returnResult(Activity list, Activity details) {
        ShadowActivity shadow = shadowOf(list);
        // The intent the list screen started for a result is matched, and the details screen's
        // current result code is passed with no data intent.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, shadowOf(details).getResultCode(), null);
    }
}
