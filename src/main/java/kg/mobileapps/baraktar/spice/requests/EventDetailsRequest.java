/*
 * Loads the details of one event by id, in the given app locale and in tablet or phone form, by
 * delegating to EventDetailsProvider on RoboSpice's worker thread.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.EventDetails;
import kg.mobileapps.baraktar.tasks.EventDetailsProvider;

public class EventDetailsRequest extends SpiceRequest<EventDetails> {

    /**
     * Identifier of the event to load, forwarded as is.
     */
    private final long id;
    private final boolean isTablet;
    private final AppLocale appLocale;

    public EventDetailsRequest(long id, boolean isTablet, AppLocale appLocale) {
        super(EventDetails.class);
        this.id = id;
        this.isTablet = isTablet;
        this.appLocale = appLocale;
    }

    @Override
    public EventDetails loadDataFromNetwork() throws Exception {
        return EventDetailsProvider.getEventDetails(id, isTablet, appLocale);
    }
}
