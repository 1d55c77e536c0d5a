/*
 * Drives the tourism screens end to end against the backend, on phone and tablet. The phone flow
 * goes from the main screen to the list of tourism types, then to the details of one type. There
 * it checks the banner gallery, the tours tab with its count of new tours, a tour's details and
 * the phones tab with the favourite star. A separate test checks that recreating the details
 * activity does not duplicate its fragments. The tablet test checks that details open in a pane of
 * one activity and that back closes them layer by layer.
 */
package kg.mobileapps.baraktar.ui.tourism;

import static kg.mobileapps.baraktar.ui.ListRows.click;
import static kg.mobileapps.baraktar.ui.ListRows.isNew;
import static kg.mobileapps.baraktar.ui.ListRows.row;
import static kg.mobileapps.baraktar.ui.ListRows.waitGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;

import backend.Backend;
import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.Tour;
import kg.mobileapps.baraktar.ui.GalleryActivity;
import kg.mobileapps.baraktar.ui.ListRows;
import kg.mobileapps.baraktar.ui.MainActivity;
import kg.mobileapps.baraktar.ui.TabletMainActivity;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TourismTest {

    @Before
    public void setUp() {
        Host.start();
        Host.chooseCity("Bishkek");
        PreferenceHelper.setBackgroundCreated(true);
        // The favourites checked later through Backend.favourites are stored under this app id.
        PreferenceHelper.setAppId("app7");
    }

    @Test
    public void phoneTourismTypeShowsItsDescriptionToursAndPhones() {
        MainActivity main = Host.launch(MainActivity.class, null);
        main.findViewById(R.id.holiday).performClick();
        Activity types = Host.next(main);
        assertEquals(TourismTypeListActivity.class, types.getClass());
        // The list is found as the parent of one of its rows. It holds four rows, the fourth being
        // "Tourist information", which opens an institution's details instead of a tourism type.
        ListView list = (ListView) row(types, "Skiing").getParent();
        assertEquals(4, list.getCount());
        assertTrue(Host.findText(list.getChildAt(3), "Tourist information") != null);
        click(types, "Tourist information");
        Activity centre = Host.next(types);
        assertEquals(InstitutionDetailsActivity.class, centre.getClass());
        Host.waitForText(centre, "Tourist Information Centre");

        // Clicks on the same list activity again, because the centre's details were opened on top
        // of it.
        click(types, "Trekking");
        Activity details = Host.next(types);
        Host.waitForText(details, "Hiking routes in the Tian Shan.");
        ViewGroup banner = (ViewGroup) details.findViewById(R.id.banner);
        Host.waitFor("banner", () -> banner.getChildCount() == 1);
        banner.performClick();
        Activity gallery = Host.next(details);
        assertEquals(GalleryActivity.class, gallery.getClass());
        Host.waitForText(gallery, "1 / 1");

        TextView badge = (TextView) details.findViewById(R.id.tours_count);
        // The badge starts at 2 and is filled in asynchronously, so the test waits for it.
        Host.waitFor("badge 2", () -> "2".contentEquals(badge.getText()));
        details.findViewById(R.id.tab_selector_tours).performClick();
        assertTrue(isNew(details, "Ala-Archa day hike"));
        ListRows.reuseForIcon(details, "Ala-Archa day hike", "Ala-Kul lake trek");
        click(details, "Ala-Archa day hike");
        View tour = Host.waitForText(details, "A climb to the waterfall and the glacier.");
        ViewGroup tourBanner = (ViewGroup) ((ViewGroup) tour.getParent()).findViewById(R.id.banner);
        Host.waitFor("tour banner", () -> tourBanner.getChildCount() == 1);
        // Opening a tour marks it seen. That is why the badge drops from 2 to 1 and only the other
        // tour stays new after going back.
        assertTrue(new Tour(601, "", 41, "", "", "").isSeen(details));
        assertEquals("1", badge.getText().toString());
        // The first back closes only the tour's details, so the activity must not finish; the
        // second back finishes it.
        details.onBackPressed();
        waitGone(details, "A climb to the waterfall and the glacier.");
        assertFalse(details.isFinishing());
        assertFalse(isNew(details, "Ala-Archa day hike"));
        assertTrue(isNew(details, "Ala-Kul lake trek"));

        details.findViewById(R.id.tab_selector_phones).performClick();
        Host.waitForText(details, "+996-555-414141");
        View star = details.findViewById(R.id.favorite);
        star.performClick();
        // RESULT_CHANGED tells the calling screen that the favourites changed.
        Host.waitFor("marked", () -> shadowOf(details).getResultCode() == TourismTypeDetailsActivity.RESULT_CHANGED);
        assertTrue(star.isSelected());
        // Backend stores favourites as "kind/ID", here tourism type 41.
        assertEquals(Collections.singleton("tourism_type/41"), Backend.favourites("app7"));
        star.performClick();
        // The second click removes the key again on the server. favourites() asks the server each
        // time, so polling sees the change.
        Host.waitFor("unmarked", () -> Backend.favourites("app7").isEmpty() && !star.isSelected());
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    public void aRecreatedTourismTypeScreenKeepsOneDetailsAndOneTourList() {
        Intent intent = new Intent().putExtra(TourismTypeDetailsActivity.EXTRA_TOURISM_TYPE_ID, 41L);
        ActivityController<TourismTypeDetailsActivity> controller = Robolectric.buildActivity(TourismTypeDetailsActivity.class, intent).setup();
        controller.get().findViewById(R.id.tab_selector_tours).performClick();
        Host.waitForText(controller.get(), "Ala-Archa day hike");
        // After recreate, exactly one fragment beside the tour row and one child in the container
        // show that the restored fragments were not added a second time.
        TourismTypeDetailsActivity details = controller.recreate().get();
        assertEquals(1, ListRows.fragmentsBeside(details, "Ala-Archa day hike"));
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.container)).getChildCount());
    }

    @Test
    @Config(qualifiers = Host.TABLET)
    public void tabletTourismTypesOpenInTheDetailsPane() {
        TabletMainActivity main = Host.launch(TabletMainActivity.class, null);
        main.findViewById(R.id.holiday).performClick();
        click(main, "Tourist information");
        // On a tablet, list and details share one activity, so clicks and text lookups all go
        // through main.
        Host.waitForText(main, "Tourist Information Centre");
        click(main, "Horse riding");
        Host.waitForText(main, "On horseback to Song-Kul lake.");
        main.findViewById(R.id.tab_selector_tours).performClick();
        click(main, "Song-Kul on horseback");
        Host.waitForText(main, "Five days riding across summer pastures.");
        // Each back press removes one layer: first the tour's details, then the tourism type's
        // details.
        main.onBackPressed();
        waitGone(main, "Five days riding across summer pastures.");
        Host.waitForText(main, "On horseback to Song-Kul lake.");
        main.onBackPressed();
        waitGone(main, "On horseback to Song-Kul lake.");
    }
}
