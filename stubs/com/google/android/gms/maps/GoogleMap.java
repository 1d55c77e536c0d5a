/*
 * Stand-in for Google Play Services' GoogleMap (Maps v2), which no served package holds. It draws
 * no tiles: it keeps the camera, markers, polylines and my-location state, shows them as plain
 * text in the SupportMapFragment's view, and while my-location is enabled it listens to the
 * platform LocationManager (GPS and network providers) and reports each fix to the listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map as state and, after each change, rewrites the TextView through update() from
 * toString(), so nothing is drawn at a position and marker positions are not kept. While my
 * location is on, fixes come straight from the platform GPS and network providers (each one
 * present), at most about one a second each with no distance filter, and each fix updates the text
 * before the listener hears of it.
 */
public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private static final long MIN_TIME_MS = 1000;

    private final Context context;
    private final TextView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            update();
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    private CameraUpdate camera;
    private boolean myLocationEnabled;
    private boolean released;
    private Location myLocation;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    GoogleMap(Context context, TextView view) {
        this.context = context;
        this.view = view;
        update();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        update();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        update();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] polyline = new Polyline[1];
        polyline[0] = new Polyline(options, new Runnable() {
            @Override
            public void run() {
                polylines.remove(polyline[0]);
                update();
            }
        });
        polylines.add(polyline[0]);
        update();
        return polyline[0];
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /** Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION, as the real map does. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled || (enabled && released)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && manager != null) {
            List<String> providers = manager.getAllProviders();
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    manager.requestLocationUpdates(provider, MIN_TIME_MS, 0f, locationListener, Looper.getMainLooper());
                }
            }
        } else if (manager != null) {
            manager.removeUpdates(locationListener);
        }
        myLocationEnabled = enabled;
        if (!enabled) {
            myLocation = null;
        }
        update();
    }

    /** Called when the fragment's view goes: location updates stop and cannot be turned on again. */
    void release() {
        setMyLocationEnabled(false);
        released = true;
    }

    /** The map state as the view shows it. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (camera != null) {
            text.append("camera: ").append(format(camera.target)).append(" zoom ").append(camera.zoom).append('\n');
        }
        text.append("my location: ").append(myLocationEnabled ? "on" : "off");
        if (myLocation != null) {
            text.append(' ').append(format(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
        for (Marker marker : markers) {
            text.append("\nmarker: ").append(marker.getTitle());
        }
        for (Polyline polyline : polylines) {
            text.append("\npolyline: ").append(polyline.getPoints().size()).append(" points");
        }
        return text.toString();
    }

    private void update() {
        view.setText(toString());
    }

    private static String format(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }
}
