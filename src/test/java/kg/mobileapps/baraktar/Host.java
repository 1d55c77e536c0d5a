package kg.mobileapps.baraktar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.City;
import kg.mobileapps.baraktar.spice.ImageSpiceService;
import kg.mobileapps.baraktar.spice.NetworkSpiceService;
import kg.mobileapps.baraktar.spice.NonNetworkSpiceService;
import kg.mobileapps.baraktar.tasks.CityListProvider;

/**
 * The host's part that Robolectric leaves out: the backend stand-in as the run's proxy, and the
 * spice services that Android would create when the screens bind to them; and the steps of a
 * user going through the screens.
 */
public final class Host {

    /** The qualifiers of a tablet, for @Config(qualifiers = Host.TABLET). */
    public static final String TABLET = "sw720dp-w1280dp-h720dp-land";

    private Host() {
    }

    public static void start() {
        // Reset after pointing, so registrations and favourites from an earlier test are gone.
        Backend.startAndPoint();
        Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        // As on Android: unbinding (the spice services, when a screen stops) reports no disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Robolectric creates no bound service, so each spice service is built here and its binder
        // is registered for the intent the screens bind with.
        for (Class<? extends Service> type : new Class[] {NetworkSpiceService.class, ImageSpiceService.class,
                NonNetworkSpiceService.class}) {
            Service service = Robolectric.buildService(type).create().get();
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                    service.onBind(intent));
        }
    }

    /**
     * The stand-in's city of that English name, saved as the chosen one.
     */
    public static void chooseCity(String name) {
        // Matched on the English name; a name that matches no city fails the test.
        for (City city : CityListProvider.getCities()) {
            if (city.getCityName(AppLocale.ENGLISH).equals(name)) {
                PreferenceHelper.selectCity(city);
                return;
            }
        }
        fail("No city " + name);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the screen through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Launches the screen that the given one has started last.
     */
    public static Activity next(Activity from) {
        // Taking the intent consumes it, so each call moves to the next started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, while the spice threads and the stand-in
     * work and animations run on.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // Fifteen seconds of wall time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("Timed out waiting for " + what);
                }
                // Each round moves the looper clock 50 ms so delayed posts and animations run,
                // then sleeps 20 ms of real time for the background threads.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // One last idle runs what was posted when the condition came true.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            // Only exceptions from the condition are wrapped; the timeout's AssertionError is an
            // Error and passes through as is.
            throw new AssertionError(what, e);
        }
    }

    /**
     * The shown view under root whose text is the given one, or null.
     */
    public static TextView findText(View root, String text) {
        // A hidden view and all its children are skipped, so text in a hidden pane never counts.
        if (!root.isShown()) {
            return null;
        }
        // The whole text must match, not part of it.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits until the screen shows that text, and answers its view.
     */
    public static TextView waitForText(final Activity activity, final String text) {
        waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(activity.getWindow().getDecorView(), text) != null;
            }
        });
        // The first match in depth-first order.
        return findText(activity.getWindow().getDecorView(), text);
    }
}
