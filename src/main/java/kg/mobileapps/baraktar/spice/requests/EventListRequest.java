/*
 * Fetches the event list for one city, localised by appLocale and shaped for tablet or phone, by
 * passing all three constructor values to EventListProvider when the request runs.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.EventList;
import kg.mobileapps.baraktar.tasks.EventListProvider;

public class EventListRequest extends SpiceRequest<EventList> {

    private final boolean isTablet;
    private final AppLocale appLocale;
    /**
     * City whose events are listed, handed to the provider without checks.
     */
    private final String city;

    public EventListRequest(boolean isTablet,AppLocale appLocale, String city) {
        super(EventList.class);
        this.isTablet = isTablet;
        this.appLocale = appLocale;
        this.city = city;
    }

    @Override
    public EventList loadDataFromNetwork() throws Exception {
        return EventListProvider.getEventList(isTablet,appLocale, city);
    }
}
