/*
 * Loads one institution's details by id, tablet flag, app id and locale, then copies its favourite
 * state into the shared FavoriteCache so later screens read the server's value.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.InstitutionDetails;
import kg.mobileapps.baraktar.tasks.InstitutionDetailsProvider;

public class InstitutionDetailsRequest extends SpiceRequest<InstitutionDetails> {

    private final long id;
    private final boolean isTablet;
    private final String appId;
    private final AppLocale appLocale;

    public InstitutionDetailsRequest(long id, boolean isTablet, String appId, AppLocale appLocale) {
        super(InstitutionDetails.class);
        this.id = id;
        this.isTablet = isTablet;
        this.appId = appId;
        this.appLocale = appLocale;
    }

    @Override
    public InstitutionDetails loadDataFromNetwork() throws Exception {
        InstitutionDetails institutionDetails = InstitutionDetailsProvider.getInstitutionDetails(id, isTablet, appId, appLocale);
        // The cache entry is keyed by the id in the response, not the requested id, and is
        // overwritten with whatever favourite flag the server returned, true or false.
        FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, institutionDetails.getId(), institutionDetails.isFavorite());
        return institutionDetails;
    }
}
