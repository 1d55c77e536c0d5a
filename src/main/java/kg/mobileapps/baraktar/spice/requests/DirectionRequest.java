/*
 * Requests a route between two map points and returns it as a LatLngList of coordinates, handing
 * the network work to DirectionProvider when RoboSpice executes the request.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.google.android.gms.maps.model.LatLng;
import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.model.LatLngList;
import kg.mobileapps.baraktar.tasks.DirectionProvider;

public class DirectionRequest extends SpiceRequest<LatLngList> {

    /**
     * Start and end of the route, passed unchanged and in this order to the provider.
     */
    private final LatLng origin;
    private final LatLng destination;

    public DirectionRequest(LatLng origin, LatLng destination) {
        super(LatLngList.class);
        this.origin = origin;
        this.destination = destination;
    }

    @Override
    public LatLngList loadDataFromNetwork() throws Exception {
        return DirectionProvider.getDirection(origin, destination);
    }
}
