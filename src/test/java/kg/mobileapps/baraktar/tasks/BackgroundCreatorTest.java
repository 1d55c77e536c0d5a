package kg.mobileapps.baraktar.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import kg.mobileapps.baraktar.model.Dimensions;

/**
 * The scaling rule: the image covers three windows side by side (scaled to their height when it
 * is wider, to their width when it is taller) and is cut centred into window-sized fragments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundCreatorTest {

    /**
     * The width and height are one window; the creator derives the triple window from them.
     */
    private static void assertCut(String asset, int width, int height) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Fails when the creator reports false, before any fragment file is read.
        assertTrue(new BackgroundCreator(context, new Dimensions(width, height)).createScaledImages(asset));
        // Four fragment files per asset, each exactly one window in size whatever the image's
        // shape.
        for (int i = 0; i < 4; i++) {
            Bitmap fragment = BitmapFactory.decodeStream(
                    context.openFileInput(BackgroundCreator.getBackgroundFragmentName(asset, i)));
            assertEquals(width, fragment.getWidth());
            assertEquals(height, fragment.getHeight());
        }
    }

    @Test
    public void wideAndTallImagesCoverTheTripleWindow() throws Exception {
        // 960x640 against 300x300: wider, so scaled to 450x300 and cut from x = 75.
        assertCut("backgrounds/bg_valley.jpg", 100, 300);
        // 640x960 against 960x470: taller, so scaled to 960x1440 and cut from y = 485.
        assertCut("backgrounds/bg_canyon.jpg", 320, 470);
    }
}
