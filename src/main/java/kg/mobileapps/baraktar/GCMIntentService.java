package kg.mobileapps.baraktar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.tasks.GCMServerUtilities;
import kg.mobileapps.baraktar.tasks.RegistrationOnServerTask;
import kg.mobileapps.baraktar.ui.TabletMainActivity;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

/**
 * Receives the GCM registration results and push messages. A message announces an event and
 * carries the string extras "event_id", "institution_id" and "message".
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = GCMIntentService.class.getSimpleName();

    public static final String SENDER_ID = "512345678901";

    public static final String EXTRA_EVENT_ID = "event_id";
    public static final String EXTRA_INSTITUTION_ID = "institution_id";
    public static final String EXTRA_MESSAGE = "message";

    public GCMIntentService() {
        super(SENDER_ID);
    }

    /**
     * Registers the device for push once the user has an app id: with GCM first, whose answer
     * comes to onRegistered, or only on the server if GCM already gave an id.
     */
    public static void registerForPushNotifications(Context context) {
        String appId = PreferenceHelper.getAppId();
        // Without an app id nothing is registered; calling again once the user has one completes
        // the registration.
        if (!TextUtils.isEmpty(appId)) {
            // Both checks throw when the device or the manifest cannot use GCM, so calls on such
            // devices fail here.
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            String regId = GCMRegistrar.getRegistrationId(context);
            if (TextUtils.isEmpty(regId)) {
                GCMRegistrar.register(context, SENDER_ID);
            } else if (!GCMRegistrar.isRegisteredOnServer(context)) {
                // The application context, so the retries do not hold on to an activity.
                new RegistrationOnServerTask(context.getApplicationContext(), regId, appId).execute();
            }
        }
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        // Runs on the service's worker thread, so the server call may block here.
        GCMServerUtilities.register(context, regId, PreferenceHelper.getAppId());
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        GCMServerUtilities.unregister(context, regId, PreferenceHelper.getAppId());
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // GCM hands every data field over as a string.
        long eventId = Long.parseLong(intent.getStringExtra(EXTRA_EVENT_ID));
        // A missing or non-numeric id throws NumberFormatException, and no notification is shown.
        long institutionId = Long.parseLong(intent.getStringExtra(EXTRA_INSTITUTION_ID));
        String message = intent.getStringExtra(EXTRA_MESSAGE);

        Intent showEventIntent;
        // Tablets show the event inside the main screen, phones on the institution's details
        // screen.
        if (ConfigurationHelper.isTablet(context)) {
            showEventIntent = new Intent(context, TabletMainActivity.class);
            showEventIntent.putExtra(TabletMainActivity.EXTRA_EVENT_ID, eventId);
            showEventIntent.putExtra(TabletMainActivity.EXTRA_INSTITUTION_ID, institutionId);
        } else {
            showEventIntent = new Intent(context, InstitutionDetailsActivity.class);
            showEventIntent.putExtra(InstitutionDetailsActivity.EXTRA_EVENT_ID, eventId);
            showEventIntent.putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_ID, institutionId);
        }
        // Needed because the activity is started from a service context, not from an activity.
        showEventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The event id as request code keeps one pending intent, with its own extras, per event.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) eventId, showEventIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.push_notification_title))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id as the request code, so a second push for one event replaces its notification.
        // The cast keeps only the low 32 bits of the id.
        notificationManager.notify((int) eventId, builder.build());
    }

    @Override
    protected void onError(Context context, String errorId) {
        // Only logged; nothing here retries the registration.
        Ln.e(TAG, "GCM error: " + errorId);
    }
}
