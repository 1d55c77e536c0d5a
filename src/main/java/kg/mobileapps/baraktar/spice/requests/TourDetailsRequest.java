/*
 * Fetches one tour's details by id, localised by appLocale and in tablet or phone form, by
 * delegating to TourDetailsProvider when RoboSpice runs the request.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.TourDetails;
import kg.mobileapps.baraktar.tasks.TourDetailsProvider;

public class TourDetailsRequest extends SpiceRequest<TourDetails> {

    /**
     * Identifier of the tour, forwarded unchanged to the provider.
     */
    private final long id;
    private final boolean isTablet;
    private final AppLocale appLocale;

    public TourDetailsRequest(long id, boolean isTablet, AppLocale appLocale) {
        super(TourDetails.class);
        this.id = id;
        this.isTablet = isTablet;
        this.appLocale = appLocale;
    }

    @Override
    public TourDetails loadDataFromNetwork() throws Exception {
        return TourDetailsProvider.getTourDetails(id, isTablet, appLocale);
    }
}
