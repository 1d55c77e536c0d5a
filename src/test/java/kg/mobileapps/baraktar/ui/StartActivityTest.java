/*
 * Covers the start screen's first-launch work and its routing. On a phone, the first start shows a
 * progress dialog while each background is cut into four fragment files in the app's files
 * directory, sets the created flag, then opens the city choice. Later starts skip ahead, and once
 * a city is chosen they open MainActivity with a background sized to the window. A
 * tablet-qualified run cuts nothing and shows no dialog.
 */
package kg.mobileapps.baraktar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.tasks.BackgroundCreator;

/**
 * The first launch cuts the backgrounds on a phone (not on a tablet), then the city choice
 * opens; later starts go straight on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

    /**
     * The background names come from the app's own resource array, so the checks follow whatever
     * backgrounds the app ships.
     */
    private final String[] backgrounds = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.backgrounds);

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Builds the file name with BackgroundCreator's own naming method, so the test looks for
     * exactly the files the creator writes.
     */
    private File fragment(String background, int index) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), BackgroundCreator.getBackgroundFragmentName(background, index));
    }

    @Test
    public void theFirstLaunchCutsTheBackgroundsAndOpensTheCityChoiceThenLaterStartsGoStraightOn() {
        final StartActivity start = Host.launch(StartActivity.class, null);
        // peekNextStartedActivity leaves the intent in place, so Host.next can still consume it
        // below.
        Host.waitFor("the city choice", () -> shadowOf(start).peekNextStartedActivity() != null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.preparing_for_the_first_launch), shadowOf(dialog).getMessage().toString());
        // The dialog's message proves it was the first-launch dialog, and it must already be
        // dismissed when the city choice starts.
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceHelper.isBackgroundCreated());
        View window = start.findViewById(android.R.id.content);
        for (String background : backgrounds) {
            for (int i = 0; i < 4; i++) {
                assertTrue(fragment(background, i).exists());
            }
        }
        assertTrue(Host.next(start) instanceof CityChooserActivity);

        // Even with backgrounds now cut, a start with no city chosen still goes to the city
        // choice.
        Activity again = Host.next(Host.launch(StartActivity.class, null));
        assertTrue(again instanceof CityChooserActivity);

        Host.chooseCity("Bishkek");
        MainActivity main = (MainActivity) Host.next(Host.launch(StartActivity.class, null));
        // The content background must match the content view's size as measured on the first
        // launch's window.
        Bitmap background = ((BitmapDrawable) main.menuDrawer.getContentContainer().getBackground()).getBitmap();
        assertEquals(window.getWidth(), background.getWidth());
        assertEquals(window.getHeight(), background.getHeight());
    }

    @Test
    @Config(qualifiers = Host.TABLET)
    public void aTabletSkipsTheCutting() {
        StartActivity start = Host.launch(StartActivity.class, null);
        // On a tablet the city choice opens with no dialog and no created flag, and not even the
        // first fragment file exists.
        assertTrue(Host.next(start) instanceof CityChooserActivity);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(PreferenceHelper.isBackgroundCreated());
        assertFalse(fragment(backgrounds[0], 0).exists());
    }
}
