package kg.mobileapps.baraktar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.Backend;
import kg.mobileapps.baraktar.spice.ImageSpiceService;
import kg.mobileapps.baraktar.spice.NetworkSpiceService;
import kg.mobileapps.baraktar.spice.NonNetworkSpiceService;

/**
 * The host's part that Robolectric leaves out: the backend stand-in as the run's proxy, and the
 * spice services that Android would create when the screens bind to them.
 */
public final class Host {

    private Host() {
    }

    public static void start() {
        Backend.startAndPoint();
        Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : new Class[] {NetworkSpiceService.class, ImageSpiceService.class,
                NonNetworkSpiceService.class}) {
            Service service = Robolectric.buildService(type).create().get();
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                    service.onBind(intent));
        }
    }

    /**
     * Runs the main looper until the condition holds, while the spice threads and the stand-in work.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("Timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }
}
