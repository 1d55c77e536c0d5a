/*
 * Stand-in for Google Play Services' LocationClient, which no served package holds. It reads the
 * platform LocationManager: connect() reports onConnected (or onConnectionFailed when there is no
 * location service) later on the main Looper, as the real client does; disconnect() cancels a
 * pending report and reports nothing; getLastLocation() answers the newest last known location
 * among the providers, or null.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable connection = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            // Fails only when the platform location service is absent; Play Services fails when it
            // is itself missing or outdated.
            if (locationManager() == null) {
                connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            } else {
                connected = true;
                connectionCallbacks.onConnected(null);
            }
        }
    };
    private boolean connecting;
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    @Override
    public void connect() {
        if (!connected && !connecting) {
            connecting = true;
            handler.post(connection);
        }
    }

    @Override
    public void disconnect() {
        handler.removeCallbacks(connection);
        connecting = false;
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /** Needs a location permission, as the real client does; throws if not connected. */
    public Location getLastLocation() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
        }
        LocationManager manager = locationManager();
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
