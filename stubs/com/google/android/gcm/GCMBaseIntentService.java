/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which no served package holds. It
 * handles, off the main thread, what GCMBroadcastReceiver passes on: a new registration id is
 * stored and given to onRegistered, an "unregistered" answer gives the old id to onUnregistered,
 * an "error" answer goes to onError, and a pushed message to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + Arrays.toString(senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
                String oldRegId = intent.getStringExtra(GCMRegistrar.EXTRA_OLD_REGISTRATION_ID);
                onUnregistered(context, oldRegId != null ? oldRegId : "");
            } else if (error != null) {
                // Every error lands here; the library first retries SERVICE_NOT_AVAILABLE.
                onError(context, error);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            // Deleted-messages notices land here too; the library calls onDeletedMessages.
            onMessage(context, intent);
        }
    }
}
