/*
 * Runs a text search for institutions with the device Location through SearchProvider, then
 * mirrors every result's favourite flag into the shared FavoriteCache before handing the list
 * back.
 */
package kg.mobileapps.baraktar.spice.requests;

import android.location.Location;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;
import kg.mobileapps.baraktar.tasks.SearchProvider;

public class SearchListRequest extends SpiceRequest<InstitutionList> {

    private final String query;
    private final String appId;
    private final AppLocale appLocale;
    private final Location location;

    public SearchListRequest(String query, String appId, AppLocale appLocale, Location location) {
        super(InstitutionList.class);
        this.query = query;
        this.appId = appId;
        this.appLocale = appLocale;
        this.location = location;
    }

    @Override
    public InstitutionList loadDataFromNetwork() throws Exception {
        InstitutionList institutionList = SearchProvider.getInstitutionList(query, appId, appLocale, location);
        // Each result overwrites its cached INSTITUTION entry with the server's flag, true or
        // false, so a search can also clear a favourite set earlier; an empty result changes
        // nothing.
        for (Institution i : institutionList) {
            FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, i.getId(), i.isFavorite());
        }
        return institutionList;
    }
}
