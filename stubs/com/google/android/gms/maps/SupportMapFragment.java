/*
 * Stand-in for Google Play Services' SupportMapFragment (Maps v2), which no served package holds.
 * Its view is a TextView (support-v4 wraps it in a NoSaveStateFrameLayout) with a plain-text
 * summary of the map: camera, my-location, one line per marker title and per polyline with its
 * point count. getMap() answers the GoogleMap from the moment the view exists (so from
 * onActivityCreated on) until the view is destroyed, and null otherwise; destroying the view
 * stops the map's location updates.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        map = new GoogleMap(getActivity(), view);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.release();
            map = null;
        }
        super.onDestroyView();
    }

    public final GoogleMap getMap() {
        return map;
    }
}
