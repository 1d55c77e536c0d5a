/*
 * A list of map coordinates under its own type name, nothing more.
 */
package kg.mobileapps.baraktar.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class LatLngList extends ArrayList<LatLng> {}
