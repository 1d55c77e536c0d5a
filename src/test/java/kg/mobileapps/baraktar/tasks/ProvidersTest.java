/*
 * Calls the data providers and spice requests over HTTP against the backend that
 * Backend.startAndPoint runs and resets before each test. The tests check that locale, city,
 * location and app id change what the server answers. They check that a 404 and a non-JSON body
 * surface as FileNotFoundException and JSONException. They also check that list requests write the
 * server's favourite flags into FavoriteCache, and that exchange rates and a route come back as
 * numbers. Favourites are set by a direct HTTP call under the app ids app1 and app2.
 */
package kg.mobileapps.baraktar.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.helpers.TextUtils2;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.ExchangeRate;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;
import kg.mobileapps.baraktar.model.LatLngList;
import kg.mobileapps.baraktar.spice.requests.FavoriteListRequest;
import kg.mobileapps.baraktar.spice.requests.InstitutionListRequest;

/**
 * The data layer against the backend stand-in (stubs/backend), which the run points the JVM at.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProvidersTest {

    /**
     * Category id used by every institution list call below.
     */
    private static final long MUSEUMS = 33;

    @Before
    public void pointAtStandIn() {
        Backend.startAndPoint();
        Backend.reset();
    }

    private static List<Integer> ids(InstitutionList list) {
        // Keeps the server's order, so the same places in another order compare unequal.
        List<Integer> ids = new ArrayList<Integer>();
        for (Institution i : list) {
            ids.add(i.getId());
        }
        return ids;
    }

    private static void markFavourite(String appId, int placeId) {
        String url = "https://navigator.example/" + appId + "/places/" + placeId + "/mark_as_favourite.json";
        // The backend's reply to marking a place as favourite must contain "marked".
        assertTrue(HttpRequest.get(url).body().contains("\"marked\""));
    }

    @Test
    public void theLocaleChoosesTheLanguageAndFallsBackToRussian() throws Exception {
        InstitutionList english = InstitutionListProvider.getInstitutionList(MUSEUMS, "", AppLocale.ENGLISH, "Osh");
        InstitutionList russian = InstitutionListProvider.getInstitutionList(MUSEUMS, "", AppLocale.RUSSIAN, "Osh");
        // Latin letters only for English and Cyrillic only for Russian, with spaces and
        // punctuation allowed, so the locale picks the language of the name.
        assertTrue(english.get(0).getName().matches("[\\p{IsLatin} .,'-]+"));
        assertTrue(russian.get(0).getName().matches("[\\p{IsCyrillic} .,'«»-]+"));

        // The literal "null" and an empty string both count as missing English, so the Russian
        // text is used; the Russian locale takes the Russian text even when English is present.
        assertEquals("ru", TextUtils2.getAppropriateString(AppLocale.ENGLISH, "null", "ru"));
        assertEquals("ru", TextUtils2.getAppropriateString(AppLocale.ENGLISH, "", "ru"));
        assertEquals("en", TextUtils2.getAppropriateString(AppLocale.ENGLISH, "en", "ru"));
        assertEquals("ru", TextUtils2.getAppropriateString(AppLocale.RUSSIAN, "en", "ru"));
    }

    @Test
    public void theCityTheLocationAndTheAppIdReachTheServer() throws Exception {
        List<Integer> all = ids(InstitutionListProvider.getInstitutionList(MUSEUMS, "", AppLocale.ENGLISH, ""));
        List<Integer> osh = ids(InstitutionListProvider.getInstitutionList(MUSEUMS, "", AppLocale.ENGLISH, "Osh"));
        // An empty city means no filter: three places in all, against one for Osh.
        assertEquals(3, all.size());
        assertEquals(1, osh.size());
        // Only that the counts differ is checked, which is enough to show that the city reaches
        // the taxi request.
        assertTrue(TaxiListProvider.getTaxiList("Bishkek").size() != TaxiListProvider.getTaxiList("Karakol").size());
        assertEquals(1, EventListProvider.getEventList(false, AppLocale.ENGLISH, "Karakol").size());

        Location bishkek = new Location("test");
        bishkek.setLatitude(42.87);
        bishkek.setLongitude(74.59);
        List<Integer> plain = ids(SearchProvider.getInstitutionList("museum", "", AppLocale.ENGLISH, null));
        List<Integer> nearest = ids(SearchProvider.getInstitutionList("museum", "", AppLocale.ENGLISH, bishkek));
        // With a location the same places come back in another order, with the nearest, 301,
        // first; a null location keeps the server's order.
        assertEquals(plain.size(), nearest.size());
        assertFalse(plain.equals(nearest));
        assertEquals(301, (int) nearest.get(0));

        // Marked under app1 only, so listing with app1 flags 301 alone and listing with no app id
        // flags none.
        markFavourite("app1", 301);
        for (Institution i : InstitutionListProvider.getInstitutionList(MUSEUMS, "app1", AppLocale.ENGLISH, "")) {
            assertEquals(i.getId() == 301, i.isFavorite());
        }
        for (Institution i : InstitutionListProvider.getInstitutionList(MUSEUMS, "", AppLocale.ENGLISH, "")) {
            assertFalse(i.isFavorite());
        }
        assertTrue(TourismTypeDetailsProvider.getTourismTypeDetails(41, false, "app1", AppLocale.ENGLISH) != null);
    }

    @Test
    public void httpAndJsonErrorsAreRethrown() throws Exception {
        try {
            // An unknown id gets a 404, which the provider lets through as FileNotFoundException.
            InstitutionDetailsProvider.getInstitutionDetails(999999, false, "", AppLocale.ENGLISH);
            fail("404 must throw");
        } catch (FileNotFoundException expected) {
        }

        // Port 0 lets the system pick a free port; the server answers every path with status 200
        // and an HTML body.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            byte[] body = "<html>not json</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbage.start();
        String port = System.getProperty("http.proxyPort");
        // Requests go through the proxy named by http.proxyPort, so swapping the port sends the
        // banner request to this server; finally restores the old port and stops the server.
        System.setProperty("http.proxyPort", String.valueOf(garbage.getAddress().getPort()));
        try {
            BannerProvider.getRandomBanner(false);
            fail("bad JSON must throw");
        } catch (JSONException expected) {
        } finally {
            System.setProperty("http.proxyPort", port);
            garbage.stop(0);
        }
    }

    @Test
    public void theRequestsWriteTheFavouriteFlagsIntoTheCache() throws Exception {
        markFavourite("app2", 302);
        // 303 is set only locally; loading the list overwrites it with the server's false, so the
        // cache follows the server rather than earlier local state.
        FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, 303, true);
        new InstitutionListRequest(MUSEUMS, "app2", AppLocale.ENGLISH, "").loadDataFromNetwork();
        assertTrue(FavoriteCache.instance.isFavorite(FavoriteCache.Type.INSTITUTION, 302));
        assertFalse(FavoriteCache.instance.isFavorite(FavoriteCache.Type.INSTITUTION, 303));

        // Cleared locally, then set again by the favourites request, whose list holds only 302.
        FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, 302, false);
        InstitutionList favourites = new FavoriteListRequest("app2", AppLocale.ENGLISH).loadDataFromNetwork();
        assertEquals(1, favourites.size());
        assertTrue(FavoriteCache.instance.isFavorite(FavoriteCache.Type.INSTITUTION, 302));
    }

    @Test
    public void ratesAndRoutesComeBackAsNumbers() throws Exception {
        ExchangeRate rate = ExchangeRateProvider.getExchangeRate();
        // Compared to within 1e-9, so the parsed doubles must equal the backend's values as
        // written.
        assertEquals(2150.35, rate.getExchangeRate(ExchangeRate.Currency.USD), 1e-9);
        assertEquals(66.48, rate.getExchangeRate(ExchangeRate.Currency.RUB), 1e-9);

        LatLngList route = DirectionProvider.getDirection(new LatLng(42.87, 74.59), new LatLng(42.49, 78.39));
        // The route must start and end at the requested points to within 1e-5 degrees.
        assertEquals(42.87, route.get(0).latitude, 1e-5);
        assertEquals(74.59, route.get(0).longitude, 1e-5);
        assertEquals(42.49, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(78.39, route.get(route.size() - 1).longitude, 1e-5);
    }
}
