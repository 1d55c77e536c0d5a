/*
 * Fetches all tourism types for an app id and locale, and writes each one's favourite flag into
 * the shared FavoriteCache under TOURISM before returning the list.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.TourismType;
import kg.mobileapps.baraktar.model.TourismTypeList;
import kg.mobileapps.baraktar.tasks.TourismTypeListProvider;

public class TourismTypeListRequest extends SpiceRequest<TourismTypeList> {

    private final String appId;
    private final AppLocale appLocale;

    public TourismTypeListRequest(String appId, AppLocale appLocale) {
        super(TourismTypeList.class);
        this.appId = appId;
        this.appLocale = appLocale;
    }

    @Override
    public TourismTypeList loadDataFromNetwork() throws Exception {
        TourismTypeList tourismTypes = TourismTypeListProvider.getTourismTypeList(appId, appLocale);
        // Each item overwrites its cache entry with its own flag, so types the server reports as
        // not favourite are cleared; an empty list leaves the cache unchanged.
        for (TourismType tt : tourismTypes) {
            FavoriteCache.instance.setFavorite(FavoriteCache.Type.TOURISM, tt.getId(), tt.isFavorite());
        }
        return tourismTypes;
    }
}
