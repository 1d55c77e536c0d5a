/*
 * Stand-in for Google Play Services' LatLng (Maps v2), which no served package holds: an
 * immutable latitude/longitude pair, with only the members the app uses.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given; Maps clamps latitude to ±90 and wraps longitude into -180 to 180.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
