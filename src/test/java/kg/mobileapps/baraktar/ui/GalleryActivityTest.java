/*
 * Checks that the gallery leaves out placeholder and empty image URLs. This is checked once
 * through a café's banner on the phone, and twice by launching GalleryActivity directly with a URL
 * array and a start position.
 */
package kg.mobileapps.baraktar.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void setUp() {
        Host.start();
        Host.chooseCity("Bishkek");
        PreferenceHelper.setBackgroundCreated(true);
    }

    private static Activity gallery(int position, String... urls) {
        // The URLs and the start position go in as intent extras.
        return Host.launch(GalleryActivity.class, new Intent().putExtra(GalleryActivity.EXTRA_URLS, urls)
                .putExtra(GalleryActivity.EXTRA_POSITION, position));
    }

    @Test
    public void placeholdersAndEmptyUrlsAreLeftOut() {
        // Coffee Yurt's banners start with a missing.png placeholder.
        Activity details = BrowseTest.openOnPhone("Food and drink", "Cafes", "Coffee Yurt");
        Host.waitForText(details, "Coffee and desserts in a real yurt downtown.\r\n\r\nWebsite: http://coffeeyurt.example.kg\r\n");
        ViewGroup flipper = (ViewGroup) details.findViewById(R.id.banner);
        // Only one banner image is expected once the placeholder is left out.
        Host.waitFor("the banner", () -> flipper.getChildCount() == 1);
        flipper.performClick();
        // The counter reads position / count after filtering, which here is a single image.
        Host.waitForText(Host.next(details), "1 / 1");

        // Of the five URLs only a.png and b.png remain, and asking for position 1 must show 2 / 2.
        Host.waitForText(gallery(1, "", "/large_images/ipad/missing.png", "/large_images/iphone/a.png",
                "/images/iphone/missing.png", "/large_images/iphone/b.png"), "2 / 2");
        // When nothing is left after filtering, the gallery must finish at once.
        assertTrue(gallery(0, "/large_images/iphone/missing.png", "").isFinishing());
    }
}
