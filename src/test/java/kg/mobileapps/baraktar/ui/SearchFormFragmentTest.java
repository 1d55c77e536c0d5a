/*
 * Exercises the home screen's exchange-rate table and ad banner under Robolectric, with native
 * graphics so the banner's bitmap holds real pixels. Each test first resets the host, flags the
 * backgrounds as created and picks a city, then launches MainActivity. One test reads the
 * formatted rates and follows the banner's link. The other empties the rate cache and sends HTTP
 * through a local server that answers 500, to check what the table shows when the rates fail.
 */
package kg.mobileapps.baraktar.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.ObjectPersister;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.spice.NetworkSpiceService;

/**
 * The home screen's exchange rates and banner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchFormFragmentTest {

    @Before
    public void setUp() {
        Host.start();
        PreferenceHelper.setBackgroundCreated(true);
        Host.chooseCity("Bishkek");
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theRatesShowFormattedAndTheBannerOpensItsLink() {
        final MainActivity main = Host.launch(MainActivity.class, null);
        // Waiting on one rate gives the load time to finish, so the other three labels are read
        // only after it.
        Host.waitForText(main, "2,150.35 sum");
        assertEquals("2,150.35 sum", text(main, R.id.exchange_rate_usd));
        assertEquals("2,905.62 sum", text(main, R.id.exchange_rate_euro));
        assertEquals("66.48 sum", text(main, R.id.exchange_rate_rub));
        assertEquals("3,462.17 sum", text(main, R.id.exchange_rate_gbp));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.exchange_rate_progress_indicator).getVisibility());

        final ImageView banner = (ImageView) main.findViewById(R.id.banner);
        // The click is made only once a drawable is set, and it must start a view intent for the
        // ad's link.
        Host.waitFor("the banner", () -> banner.getDrawable() != null);
        banner.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The stand-in paints each image in a colour made from its path.
        String ad = link.getDataString().equals("http://tianshan-hotel.example.kg") ? "tianshan" : "visit";
        Bitmap shown = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        // Which ad is shown is not fixed, so the link decides the expected path. ORing with
        // 0xff000000 sets the top (alpha) byte, so the expected int equals the opaque ARGB value
        // that getPixel returns.
        assertEquals(("/ads/iphone/" + ad + ".png").hashCode() | 0xff000000, shown.getPixel(0, 0));
    }

    @Test
    public void withoutRatesTheSpinnerStaysAndTheTableIsHidden() throws Exception {
        // The persister is a private static field, so reflection reads it with get(null). Emptying
        // it forces a network request instead of a cached answer.
        Field cache = NetworkSpiceService.class.getDeclaredField("lruCacheExchangeRateObjectPersister");
        cache.setAccessible(true);
        ((ObjectPersister<?>) cache.get(null)).removeAllDataFromCache();
        // Port 0 lets the system choose a free port. Every path gets a 500 with no body (length
        // -1), and the exchange is closed at once.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        garbage.start();
        // The old proxy port is kept and put back in finally, so later tests reach their usual
        // server even if an assertion fails.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(garbage.getAddress().getPort()));
        try {
            MainActivity main = Host.launch(MainActivity.class, null);
            // A log line under the fragment's tag marks the failed request, so the visibility
            // checks run only after the failure.
            Host.waitFor("the failure", () -> !ShadowLog.getLogsForTag("SearchFormFragment").isEmpty());
            assertEquals(View.VISIBLE, main.findViewById(R.id.exchange_rate_progress_indicator).getVisibility());
            assertEquals(View.INVISIBLE, main.findViewById(R.id.exchange_rate_table).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
            garbage.stop(0);
        }
    }
}
