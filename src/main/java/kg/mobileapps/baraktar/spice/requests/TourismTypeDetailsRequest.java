/*
 * Loads the details of one tourism type by id, tablet flag, app id and locale, and records its
 * favourite state in the shared FavoriteCache under the TOURISM type.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.TourismTypeDetails;
import kg.mobileapps.baraktar.tasks.TourismTypeDetailsProvider;

public class TourismTypeDetailsRequest extends SpiceRequest<TourismTypeDetails> {

    private final long id;
    private final boolean isTablet;
    private final String appId;
    private final AppLocale appLocale;

    public TourismTypeDetailsRequest(long id, boolean isTablet, String appId, AppLocale appLocale) {
        super(TourismTypeDetails.class);
        this.id = id;
        this.isTablet = isTablet;
        this.appId = appId;
        this.appLocale = appLocale;
    }

    @Override
    public TourismTypeDetails loadDataFromNetwork() throws Exception {
        TourismTypeDetails tourismTypeDetails = TourismTypeDetailsProvider.getTourismTypeDetails(id, isTablet, appId, appLocale);
        // Stored under TOURISM rather than INSTITUTION, the same type the tourism list request
        // uses; keyed by the returned id and set to the server's flag, true or false.
        FavoriteCache.instance.setFavorite(FavoriteCache.Type.TOURISM, tourismTypeDetails.getId(), tourismTypeDetails.isFavorite());
        return tourismTypeDetails;
    }
}
