/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver, which no served package holds. The
 * manifest routes the push service's RECEIVE and REGISTRATION broadcasts here; it hands each to
 * the app's intent service, <package>.GCMIntentService, with the same action and extras.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!GCMRegistrar.ACTION_RECEIVE.equals(action) && !GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            return;
        }
        Intent service = new Intent(action);
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // No wake lock is held here, unlike the library.
        context.startService(service);
    }
}
