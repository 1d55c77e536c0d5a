/*
 * Drives the city choice through Robolectric, from a faked last known GPS fix and the city dialog
 * to the saved preferences, on a phone layout and on the tablet's main screen. Each test resets
 * through Host.start and launches a screen through Host, then taps the city text to open the
 * dialog, and choose checks which row is preselected and picks another. The third test writes the
 * chooser's private cities field by reflection and calls onConnected directly, so the nearest-city
 * rule runs against a null list, an empty list and a tie.
 */
package kg.mobileapps.baraktar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.CityList;

/**
 * The city choice, on a phone and on the tablet's main screen, and the nearest-city rule.
 */
@RunWith(RobolectricTestRunner.class)
public class CityChooserActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Registers a GPS fix, stamped with the current time, with the shadow LocationManager, so the
     * chooser's later location lookups get these coordinates.
     */
    private static void lastKnownLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Taps the row at position in the shown city dialog, checking the preselected one, then OK. */
    private static void choose(int preselected, int position) {
        // The city dialog is taken as the latest dialog Robolectric recorded, so it must have been
        // opened just before this call.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(preselected, list.getCheckedItemPosition());
        // Passing the row's view, position and id goes through the list's item-click path, as a
        // tap does, so the single-choice mark moves to position before OK is pressed.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks, so work posted by the OK click, such as the new
        // city text, is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The caller reads this field to wait for the loaded list and writes it to set up each case of
     * the nearest-city rule.
     */
    private static Field cities() throws Exception {
        Field field = CityChooserActivity.class.getDeclaredField("cities");
        field.setAccessible(true);
        return field;
    }

    @Test
    public void theNearestCityIsPreselectedAnotherCanBeChosenAndContinueSavesIt() {
        // The test expects Osh to be the nearest city to this fix.
        lastKnownLocation(40.6, 72.9);
        CityChooserActivity chooser = Host.launch(CityChooserActivity.class, null);
        TextView cityName = Host.waitForText(chooser, "Osh");
        cityName.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Osh must be preselected at row 1, and row 2 is Karakol.
        choose(1, 2);
        assertEquals("Karakol", cityName.getText().toString());

        chooser.findViewById(R.id.continue_text).performClick();
        assertEquals("Karakol", PreferenceHelper.getCityExternalId());
        LatLng coords = PreferenceHelper.getCityCoords();
        // Continue also stores the chosen city's coordinates, compared within 1e-5.
        assertEquals(42.49, coords.latitude, 1e-5);
        assertEquals(78.39, coords.longitude, 1e-5);
        assertTrue(Host.next(chooser) instanceof MainActivity);
    }

    @Test
    @Config(qualifiers = Host.TABLET)
    public void onTheTabletTheCityMarkerOpensTheSameChoiceAndSavesIt() {
        // A saved city of Bishkek makes row 0 the preselected one in the dialog.
        Host.chooseCity("Bishkek");
        final TabletMainActivity main = Host.launch(TabletMainActivity.class, null);
        TextView cityMarker = Host.waitForText(main, "Bishkek");
        // The marker is tapped only after main.cities is set, so the dialog has a loaded list to
        // show.
        Host.waitFor("the cities", () -> main.cities != null);
        cityMarker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(0, 1);
        assertEquals("Osh", cityMarker.getText().toString());
        assertEquals("Osh", PreferenceHelper.getCityExternalId());
    }

    @Test
    public void theNearestCityNeedsAListAndALocationAndTiesKeepTheFirst() throws Exception {
        // No location is registered in this test, so the label must keep the choose-the-city
        // prompt even once the list has arrived.
        final CityChooserActivity chooser = Host.launch(CityChooserActivity.class, null);
        TextView cityName = (TextView) chooser.findViewById(R.id.city_marker);
        Host.waitFor("the cities", () -> cities().get(chooser) != null);
        String none = chooser.getString(R.string.choose_the_city);
        assertEquals("no location", none, cityName.getText().toString());

        // With the list null, a location alone must not pick a city.
        cities().set(chooser, null);
        lastKnownLocation(42.5, 74.5);
        // onConnected is called directly, with a null argument, to rerun the nearest-city choice
        // at will.
        chooser.onConnected(null);
        assertEquals("no list", none, cityName.getText().toString());

        cities().set(chooser, new CityList());
        chooser.onConnected(null);
        assertEquals("an empty list", none, cityName.getText().toString());

        // Two cities at the same coordinates are equally near, and the first in list order must
        // win.
        cities().set(chooser, new Gson().fromJson("[{id: 7, name_en: First, latitude: 42, longitude: 74},"
                + "{id: 8, name_en: Second, latitude: 42, longitude: 74}]", CityList.class));
        chooser.onConnected(null);
        assertEquals("First", cityName.getText().toString());

        // Continue saves the tied winner's name, First, as the city's external id.
        chooser.findViewById(R.id.continue_text).performClick();
        assertEquals("First", PreferenceHelper.getCityExternalId());
    }
}
