/*
 * Stand-in for Google Play Services' MarkerOptions (Maps v2), which no served package holds: the
 * title of a marker to add; its position is taken and not kept.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String title;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
