/*
 * Loads the subcategories of one category in the chosen app locale by delegating to
 * SubcategoryListProvider when RoboSpice executes the request, with no post-processing of the
 * result.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.SubcategoryList;
import kg.mobileapps.baraktar.tasks.SubcategoryListProvider;

public class SubcategoryListRequest extends SpiceRequest<SubcategoryList> {

    /**
     * Parent category whose subcategories are requested.
     */
    private final long categoryId;
    private final AppLocale appLocale;

    public SubcategoryListRequest(long categoryId, AppLocale appLocale) {
        super(SubcategoryList.class);
        this.categoryId = categoryId;
        this.appLocale = appLocale;
    }

    @Override
    public SubcategoryList loadDataFromNetwork() throws Exception {
        return SubcategoryListProvider.getSubcategoryList(categoryId, appLocale);
    }
}
