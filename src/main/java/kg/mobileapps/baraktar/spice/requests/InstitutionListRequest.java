/*
 * Fetches the institutions of one subcategory in a city, localised and tied to the app id, and
 * copies each one's favourite flag into the shared FavoriteCache before returning the list.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;
import kg.mobileapps.baraktar.tasks.InstitutionListProvider;

public class InstitutionListRequest extends SpiceRequest<InstitutionList> {
    private final long subcategoryId;
    private final String appId;
    private final AppLocale appLocale;
    private final String city;

    public InstitutionListRequest(long subcategoryId, String appId, AppLocale appLocale, String city) {
        super(InstitutionList.class);
        this.subcategoryId = subcategoryId;
        this.appId = appId;
        this.appLocale = appLocale;
        this.city = city;
    }

    @Override
    public InstitutionList loadDataFromNetwork() throws Exception {
        InstitutionList institutionList = InstitutionListProvider.getInstitutionList(subcategoryId, appId, appLocale, city);
        // Unlike the favourites request, each item's own flag is written, so items the server
        // reports as not favourite are cleared in the cache; institutions absent from this list
        // keep their cached state.
        for (Institution i : institutionList) {
            FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, i.getId(), i.isFavorite());
        }
        return institutionList;
    }
}
