/*
 * Stand-in for the GCM client library's GCMRegistrar (Google Cloud Messaging), which no served
 * package holds. The registration id and the registered-on-server flag are kept in the app's
 * preferences. The stand-in "push service" lives here: register() makes a random registration id,
 * stores it and hands it to the app as the real service does, with the REGISTRATION broadcast
 * (extra "registration_id") to the app's package, which the manifest routes to
 * GCMBroadcastReceiver; unregister() clears the id and the flag and sends REGISTRATION with extra
 * "unregistered" and the old id in EXTRA_OLD_REGISTRATION_ID. Every device is supported, so
 * checkDevice and checkManifest find nothing wrong.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    /** Stand-in only: the id unregister() cleared, for GCMBaseIntentService.onUnregistered. */
    static final String EXTRA_OLD_REGISTRATION_ID = "old_registration_id";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Empty here; the library throws UnsupportedOperationException when the device cannot use GCM.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Empty here; the library throws IllegalStateException when the manifest lacks needed entries.
     */
    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id");
        }
        String regId = "regid-" + UUID.randomUUID();
        setRegistrationId(context, regId);
        context.sendBroadcast(registrationIntent(context).putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    public static void unregister(Context context) {
        String oldRegId = getRegistrationId(context);
        preferences(context).edit().remove(PROPERTY_REG_ID).remove(PROPERTY_ON_SERVER).commit();
        context.sendBroadcast(registrationIntent(context)
                .putExtra(EXTRA_UNREGISTERED, context.getPackageName())
                .putExtra(EXTRA_OLD_REGISTRATION_ID, oldRegId));
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static Intent registrationIntent(Context context) {
        String packageName = context.getPackageName();
        return new Intent(ACTION_REGISTRATION).setPackage(packageName).addCategory(packageName);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
