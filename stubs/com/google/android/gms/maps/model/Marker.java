/*
 * Stand-in for Google Play Services' Marker (Maps v2), which no served package holds: a marker
 * GoogleMap.addMarker has put on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;

    /** Made by GoogleMap.addMarker only. */
    public Marker(MarkerOptions options) {
        title = options.getTitle();
    }

    public String getTitle() {
        return title;
    }
}
