/*
 * Stand-in for Google Play Services' GooglePlayServicesUtil, which no served package holds. The
 * stand-ins are the services, and they are always present.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, unlike the real check.
        return ConnectionResult.SUCCESS;
    }
}
