/*
 * Walks the app's first run from StartActivity under Robolectric with native graphics, screen
 * after screen, and writes out what each screen shows. Host.start supplies the backend and the
 * spice services, and a GPS location near Bishkek is set as the last known one before launch. Each
 * pass lets the screen settle, prints its shown texts, saves a PNG named by its order and class,
 * presses Continue on the city chooser and launches the next started activity. The loop ends on
 * the first screen that starts none.
 */
package kg.mobileapps.baraktar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import kg.mobileapps.baraktar.ui.CityChooserActivity;
import kg.mobileapps.baraktar.ui.StartActivity;

/**
 * The start of the app, as its host would run it: launches StartActivity, follows each screen it
 * opens (pressing Continue on the city choice, as a user would) and prints each screen's texts and
 * saves its screenshot under target/start/. Run it with -Dtest=StartExample, as a tablet with
 * -Ddevice=sw720dp-land as well; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Qualifiers must be set before Host.start and the first launch so every screen uses them;
        // an empty value keeps the defaults.
        String device = System.getProperty("device", "");
        if (!device.isEmpty()) {
            RuntimeEnvironment.setQualifiers(device);
        }
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        Location bishkek = new Location(LocationManager.GPS_PROVIDER);
        bishkek.setLatitude(42.87);
        bishkek.setLongitude(74.59);
        bishkek.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, bishkek);

        File folder = new File("target/start");
        // mkdirs returns false when the folder already exists, so its result is ignored.
        folder.mkdirs();
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Numbering from 1 makes the file names sort in visit order, e.g. 1-StartActivity.png.
        for (int screen = 1; activity != null; screen++) {
            settle();
            String name = screen + "-" + activity.getClass().getSimpleName();
            System.out.println("== " + name);
            printTexts(activity.getWindow().getDecorView());
            save(activity.getWindow().getDecorView(), new File(folder, name + ".png"));
            if (activity instanceof CityChooserActivity) {
                // Pressed before the next-activity check, so whatever the click starts is
                // followed.
                activity.findViewById(R.id.continue_text).performClick();
            }
            // peek leaves the intent in the queue, because Host.next takes it from there itself.
            activity = shadowOf(activity).peekNextStartedActivity() == null ? null : Host.next(activity);
        }
    }

    /**
     * Lets the screen's requests, animations and layout finish.
     */
    private static void settle() throws InterruptedException {
        // 100 rounds of 50 ms looper time and 30 ms real time give 5 s on the main looper and at
        // least 3 s for background threads.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }

    private static void printTexts(View view) {
        // Hidden views and everything under them are skipped, so only visible text is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // Drawn at the view's laid-out size; createBitmap rejects a width or height of 0, so the
        // view must have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // The quality of 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  screenshot: " + file);
    }
}
