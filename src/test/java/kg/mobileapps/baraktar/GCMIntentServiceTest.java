/*
 * Drives push registration and push delivery through GCMIntentService under Robolectric, against
 * the Backend that Host.start points the run at. setUp resets that backend, marks the background
 * as already created, chooses Bishkek and sets the app id that registrations must carry. A
 * delivery goes from a broadcast to runGcmService, which finds the service start the receiver
 * queued and runs it by hand. It then reaches the posted notification, whose saved content intent
 * is launched to show which screen opens on a phone and on a tablet.
 */
package kg.mobileapps.baraktar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import backend.Backend;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.ui.MainActivity;
import kg.mobileapps.baraktar.ui.TabletMainActivity;

/**
 * Registration for push on the stand-ins, and a pushed event that opens from its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    /**
     * App id sent along with registration; the backend is expected to hold the registration id, a
     * slash and this value.
     */
    private static final String APP = "app6-push";
    private static final String EVENT_TEXT = "The chef cooks plov on an open fire while musicians play.";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
        // Preferences are set after Host.start has reset the backend and before any activity is
        // launched, so the launched screens see them.
        PreferenceHelper.setBackgroundCreated(true);
        Host.chooseCity("Bishkek");
        PreferenceHelper.setAppId(APP);
    }

    @Test
    public void theDeviceRegistersAndAPushOpensTheEventOnThePhone() throws Exception {
        // Starting the main screen queues the registration intent that runGcmService then handles.
        Host.launch(MainActivity.class, null);
        runGcmService();
        String regId = GCMRegistrar.getRegistrationId(app);
        // A set with exactly one entry, so a single registration leaves no duplicate on the
        // server.
        assertEquals(Collections.singleton(regId + "/" + APP), Backend.registrations());
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));

        Activity details = openPushedEvent();
        assertEquals("InstitutionDetailsActivity", details.getClass().getSimpleName());
        Host.waitForText(details, EVENT_TEXT);
        // The events tab is the selected one, so the push opens the place on its events.
        assertTrue(details.findViewById(R.id.tab_selector_events).isSelected());
    }

    @Test
    @Config(qualifiers = Host.TABLET)
    public void aPushOpensTheEventOnTheTablet() throws Exception {
        // On a tablet the notification opens TabletMainActivity itself, with both ids as extras.
        Activity main = openPushedEvent();
        assertEquals(TabletMainActivity.class, main.getClass());
        // The ids arrive in the push as strings and must reach the screen as longs; 0 is the
        // default when an extra is missing.
        assertEquals(501, main.getIntent().getLongExtra(TabletMainActivity.EXTRA_EVENT_ID, 0));
        assertEquals(101, main.getIntent().getLongExtra(TabletMainActivity.EXTRA_INSTITUTION_ID, 0));
        Host.waitForText(main, EVENT_TEXT);
        assertTrue(main.findViewById(R.id.container_details).findViewById(R.id.tab_selector_events).isSelected());
    }

    @Test
    public void unregisteringClearsTheRegisteredOnServerFlag() {
        // Built directly, without a broadcast, so the callbacks can be called with a known
        // registration id.
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class).create().get();
        service.onRegistered(app, "reg6");
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        service.onUnregistered(app, "reg6");
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        // Unregistering removes the entry from the backend as well as clearing the local flag.
        assertTrue(Backend.registrations().isEmpty());
    }

    /** Pushes event 501 of place 101 and launches what its notification opens. */
    private Activity openPushedEvent() throws Exception {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("event_id", "501").putExtra("institution_id", "101")
                .putExtra("message", "Plov evening"));
        runGcmService();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the event id, 501.
        Notification notification = shadowOf(manager).getNotification(501);
        assertEquals("Plov evening", shadowOf(notification).getContentText());
        // The saved intent names the activity class, which is then launched with that same intent
        // so that its extras arrive.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return Host.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Runs the GCM service on what the GCM receiver last handed it. */
    private void runGcmService() {
        // Idling the main looper lets the broadcast reach its receiver, which queues the service
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        // Started services are taken in order; intents for other services are dropped along the
        // way.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                // Only the first matching intent is handled; any later ones stay queued for the
                // next call.
                Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
                return;
            }
        }
        throw new AssertionError("The GCM service was not started");
    }
}
