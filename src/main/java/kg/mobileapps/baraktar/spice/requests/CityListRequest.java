/*
 * Loads the city list through CityListProvider when RoboSpice runs the request; there are no
 * inputs, so every instance asks for the same data.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.model.CityList;
import kg.mobileapps.baraktar.tasks.CityListProvider;

public class CityListRequest extends SpiceRequest<CityList> {

    public CityListRequest() {
        super(CityList.class);
    }

    @Override
    public CityList loadDataFromNetwork() throws Exception {
        return CityListProvider.getCities();
    }
}
