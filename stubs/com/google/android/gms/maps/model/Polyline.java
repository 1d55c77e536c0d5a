/*
 * Stand-in for Google Play Services' Polyline (Maps v2), which no served package holds: a line
 * GoogleMap.addPolyline has put on the map; remove() takes it off again.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private Runnable remover;

    /** Made by GoogleMap.addPolyline only; remover takes it off that map. */
    public Polyline(PolylineOptions options, Runnable remover) {
        points = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
        this.remover = remover;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        if (remover != null) {
            remover.run();
            remover = null;
        }
    }
}
