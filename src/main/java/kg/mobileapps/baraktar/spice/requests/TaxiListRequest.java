/*
 * Retrieves the taxi PhoneList for one city from TaxiListProvider on a RoboSpice worker thread and
 * returns it unchanged.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.model.PhoneList;
import kg.mobileapps.baraktar.tasks.TaxiListProvider;

public class TaxiListRequest extends SpiceRequest<PhoneList> {
    private final String city;

    public TaxiListRequest(String city) {
        super(PhoneList.class);
        this.city = city;
    }

    @Override
    public PhoneList loadDataFromNetwork() throws Exception {
        return TaxiListProvider.getTaxiList(city);
    }
}
