/*
 * Tests the phone details screen's description, location, events and phones tabs, reached by
 * browsing or by launching with an institution id. Some tests run their own backend on a free
 * port, built from a copy of stubs/backend/data.xml with one string replaced, and send HTTP there
 * through the proxy port. tearDown then restores the port and clears the spice caches. Static
 * helpers dispatch swipes, read the map's text, toggle affiliate rows, simulate GPS fixes and let
 * a second of uptime pass. BrowseTest and ListRows provide the navigation and row clicks.
 */
package kg.mobileapps.baraktar.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.Backend;
import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.db.data.provider.BaraktarContent;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.spice.NetworkSpiceService;
import kg.mobileapps.baraktar.ui.BrowseTest;
import kg.mobileapps.baraktar.ui.ListRows;

/**
 * The four tabs of an institution's details on the phone, reached through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class InstitutionDetailsTest {

    /**
     * The proxy port is saved in setUp and restored in tearDown. ownBackend stays null unless a
     * test called dataWith, and only then is a server stopped and the caches cleared.
     */
    private String proxyPort;
    private Backend ownBackend;

    @Before
    public void setUp() {
        Host.start();
        Host.chooseCity("Bishkek");
        PreferenceHelper.setBackgroundCreated(true);
        proxyPort = System.getProperty("http.proxyPort");
    }

    @After
    public void tearDown() {
        System.setProperty("http.proxyPort", proxyPort);
        if (ownBackend != null) {
            ownBackend.stop();
            // The caches are cleared after stopping the server, so answers built from the altered
            // data do not reach later tests.
            clearSpiceCaches();
        }
    }

    /** Points the run at a stand-in of its own whose data.xml has the given replacement. */
    private void dataWith(String from, String to) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("stubs/backend/data.xml")), StandardCharsets.UTF_8);
        // If the expected text is missing, the test fails here instead of silently running on
        // unchanged data.
        assertTrue(xml.contains(from));
        Path file = Files.createTempFile("data", ".xml");
        Files.write(file, xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.data", file.toString());
        ownBackend = Backend.start(0);
        // The property is cleared right after start, so it affects only this server's startup.
        System.clearProperty("backend.data");
        // Port 0 lets the backend pick a free port, and the proxy is then pointed at whatever port
        // it bound.
        System.setProperty("http.proxyPort", String.valueOf(ownBackend.port()));
        clearSpiceCaches();
    }

    /** The spice caches are static: answers from other data would outlive their test. */
    private static void clearSpiceCaches() {
        new NetworkSpiceService().createCacheManager(RuntimeEnvironment.getApplication()).removeAllDataFromCache();
    }

    /**
     * Sends down, a move to the midpoint, and up at toX over 40 ms at y=20, then idles the main
     * looper so posted handlers run. Equal ends make a tap, while 400 to 20 moves through 210 as a
     * leftward swipe.
     */
    static void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Follows the first child at each level down to the leaf TextView, whose text lists what the
     * map shows, such as "marker: ..." or "polyline: 4 points".
     */
    static String map(Activity activity) {
        View view = activity.findViewById(R.id.map_container);
        while (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return ((TextView) view).getText().toString();
    }

    static void toggle(Activity activity, String affiliate) {
        View view = Host.waitForText(activity, affiliate);
        // Climbs from the label to the enclosing toggle pane, whose click expands or collapses
        // that affiliate's row.
        while (view.getId() != R.id.expandable_toggle_pane) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The longitude is fixed, and the caller sets latitude and accuracy. Stamping the fix with the
     * current wall and elapsed time makes it look fresh.
     */
    static void locate(double latitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(74.59);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /**
     * Waits through Host.waitFor until uptime has moved one second past the start, giving delayed
     * work time to run.
     */
    static void settle() {
        long end = SystemClock.uptimeMillis() + 1000;
        Host.waitFor("a second", () -> SystemClock.uptimeMillis() > end);
    }

    @Test
    public void description() {
        Activity details = BrowseTest.openOnPhone("Food and drink", "Restaurants", "Navruz Chaikhana");
        Host.waitForText(details, "Navruz Chaikhana");
        ViewFlipper flipper = (ViewFlipper) details.findViewById(R.id.banner);
        Host.waitFor("two banners", () -> flipper.getChildCount() == 2);
        Host.waitFor("the branded image", () -> details.findViewById(R.id.branded_image).isShown());
        assertEquals("Сайт: http://navruz.example.kg\r\nE-mail: info@navruz.example.kg\r\n",
                ((TextView) details.findViewById(R.id.description)).getText().toString());

        // Which banner is showing is not fixed, so the gallery indices are worked out from it.
        // With shown=0 the gallery opens at "1 / 2" and a 400 to 20 swipe reaches "2 / 2". With
        // shown=1 it opens at "2 / 2" and a 20 to 400 swipe returns to "1 / 2".
        int shown = flipper.getDisplayedChild();
        touch(flipper, 100, 100);
        Activity gallery = Host.next(details);
        Host.waitForText(gallery, (1 + shown) + " / 2");
        // A swipe to the other page, and the indicator follows.
        touch(gallery.findViewById(R.id.pager), shown == 0 ? 400 : 20, shown == 0 ? 20 : 400);
        Host.waitForText(gallery, (2 - shown) + " / 2");
        // A tap on the pager closes the gallery.
        touch(gallery.findViewById(R.id.pager), 100, 100);
        Host.waitFor("the gallery to close", () -> gallery.isFinishing());
    }

    @Test
    public void location() throws Exception {
        // Rewrites one taxi number with spaces and parentheses. After both taxi rows are clicked,
        // exactly one dial intent is expected, carrying the hyphenated number.
        dataWith("phone_number=\"+996-312-152152\"", "phone_number=\"+996 (312) 152152\"");
        Activity details = BrowseTest.openOnPhone("Food and drink", "Restaurants", "Navruz Chaikhana");
        details.findViewById(R.id.tab_selector_location).performClick();
        Host.waitFor("the markers", () -> map(details).contains("marker: Navruz on Sovetskaya"));
        // Navruz Express, whose destination the routes test places at 0,0, gets no marker.
        assertFalse(map(details).contains("Navruz Express"));

        toggle(details, "Navruz on Sovetskaya");
        Host.waitForText(details, "Summer terrace");
        // With the row expanded, a fix leads to a drawn route of four points, and collapsing the
        // row removes it.
        locate(42.87, 20);
        Host.waitFor("the route", () -> map(details).contains("polyline: 4 points"));
        toggle(details, "Navruz on Sovetskaya");
        assertFalse(map(details).contains("polyline"));

        // The size control enlarges the map and hides the affiliates section, and a second click
        // restores it.
        details.findViewById(R.id.map_size_controller).performClick();
        assertFalse(details.findViewById(R.id.affiliates_section).isShown());
        Host.waitForText(details, "Call a taxi").performClick();
        ListRows.click(details, "Супер Такси +996 (312) 152152");
        ListRows.click(details, "Такси Намба +996-312-151515");
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+996-312-151515", dial.getDataString());
        assertNull(shadowOf(details).getNextStartedActivity());
        details.findViewById(R.id.map_size_controller).performClick();
        assertTrue(details.findViewById(R.id.affiliates_section).isShown());
    }

    @Test
    public void routesNeedAPositionAndADestinationAndOnlyTheNewestIsDrawn() {
        Intent intent = new Intent().putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_ID, 101L);
        Activity details = Host.launch(InstitutionDetailsActivity.class, intent);
        details.findViewById(R.id.tab_selector_location).performClick();
        Host.waitFor("the markers", () -> map(details).contains("marker:"));
        toggle(details, "Navruz on Sovetskaya");
        // Each of these three cases lacks either a usable position or a destination, so no
        // polyline may appear.
        settle();
        assertFalse("no position", map(details).contains("polyline"));
        toggle(details, "Navruz on Sovetskaya");
        toggle(details, "Navruz Express");
        locate(42.87, 50);
        settle();
        assertFalse("destination at 0,0", map(details).contains("polyline"));
        toggle(details, "Navruz Express");
        locate(42.86, 40);
        settle();
        assertFalse("no destination", map(details).contains("polyline"));

        toggle(details, "Navruz on Sovetskaya");
        // The route asked for on expanding is still under way when the better fix asks for another.
        locate(42.85, 30);
        Host.waitFor("a route", () -> map(details).contains("polyline"));
        settle();
        // Splitting on "polyline" gives one more part than there are occurrences. For example, "a
        // polyline: 4 points" splits into 2 parts, which counts as 1 route.
        assertEquals(1, map(details).split("polyline").length - 1);

        // A row collapsed before its route arrives gets none drawn.
        View row = Host.waitForText(details, "Navruz on Sovetskaya");
        while (row.getId() != R.id.expandable_toggle_pane) {
            row = (View) row.getParent();
        }
        // The row starts expanded, so these clicks collapse it, expand it (asking for a route) and
        // collapse it again before that route arrives.
        row.performClick();
        row.performClick();
        row.performClick();
        settle();
        assertFalse(map(details).contains("polyline"));
    }

    @Test
    public void events() throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Sets the event time to one day before now, formatted in UTC like the data. The event
        // therefore shows a badge of 1 and a new ribbon.
        dataWith("2013-09-20T09:30:00Z", iso.format(new Date(System.currentTimeMillis() - 86400000L)));
        Activity details = BrowseTest.openOnPhone("Food and drink", "Restaurants", "Navruz Chaikhana");
        TextView badge = (TextView) details.findViewById(R.id.events_count);
        Host.waitFor("the badge", () -> badge.isShown());
        assertEquals("1", badge.getText().toString());
        details.findViewById(R.id.tab_selector_events).performClick();
        View ribbon = ((View) Host.waitForText(details, "Plov evening").getParent().getParent()).findViewById(R.id.new_ribbon);
        assertTrue(ribbon.isShown());

        ListRows.click(details, "Plov evening");
        View event = (View) Host.waitForText(details, "The chef cooks plov on an open fire while musicians play.").getParent();
        assertTrue(((TextView) event.findViewById(R.id.datetime)).getText().toString().contains("2013"));
        Host.waitFor("the event's banners", () -> ((ViewGroup) event.findViewById(R.id.banner)).getChildCount() == 2);
        // Opening the event records id 501 in the seen-events table, and the badge hides.
        Cursor seen = details.getContentResolver().query(BaraktarContent.SeenEvents.CONTENT_URI, null, "_id=?", new String[] {"501"}, null);
        assertEquals(1, seen.getCount());
        seen.close();
        assertFalse(badge.isShown());

        // The first back returns from the event to the list, where the ribbon is now gone. The
        // second back finishes the screen.
        details.onBackPressed();
        assertFalse(details.isFinishing());
        ribbon = ((View) Host.waitForText(details, "Plov evening").getParent().getParent()).findViewById(R.id.new_ribbon);
        assertFalse(ribbon.isShown());
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsOneDetailsAndOneEventList() {
        Intent intent = new Intent().putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_ID, 101L);
        // setup() creates, starts and resumes the activity, and recreate() rebuilds it. Afterwards
        // there must be one event-list fragment and one child in the container, not two.
        ActivityController<InstitutionDetailsActivity> controller = Robolectric.buildActivity(InstitutionDetailsActivity.class, intent).setup();
        controller.get().findViewById(R.id.tab_selector_events).performClick();
        Host.waitForText(controller.get(), "Plov evening");
        InstitutionDetailsActivity details = controller.recreate().get();
        assertEquals(1, ListRows.fragmentsBeside(details, "Plov evening"));
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void phones() {
        Activity details = BrowseTest.openOnPhone("Food and drink", "Restaurants", "Navruz Chaikhana");
        details.findViewById(R.id.tab_selector_phones).performClick();
        Host.waitForText(details, "+996-555-661122");
        ((View) Host.waitForText(details, "+996-312-661122").getParent()).findViewById(R.id.call_button).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+996-312-661122", dial.getDataString());
    }
}
