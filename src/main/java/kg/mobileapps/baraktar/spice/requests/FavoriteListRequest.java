/*
 * Loads the favourite institutions for an app id and locale, then records each of them in the
 * shared FavoriteCache before RoboSpice delivers the list to the caller.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;
import kg.mobileapps.baraktar.tasks.FavoriteListProvider;

public class FavoriteListRequest extends SpiceRequest<InstitutionList> {

    private final String appId;
    private final AppLocale appLocale;

    public FavoriteListRequest(String appId, AppLocale appLocale) {
        super(InstitutionList.class);
        this.appId = appId;
        this.appLocale = appLocale;
    }

    @Override
    public InstitutionList loadDataFromNetwork() throws Exception {
        InstitutionList institutionList = FavoriteListProvider.getFavoriteList(appId, appLocale);
        // Every entry here is a favourite, so the flag is set to true instead of being read from
        // the item; institutions missing from the list keep their cached state, and an empty list
        // changes nothing.
        for (Institution i : institutionList) {
            FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, i.getId(), true);
        }
        return institutionList;
    }
}
