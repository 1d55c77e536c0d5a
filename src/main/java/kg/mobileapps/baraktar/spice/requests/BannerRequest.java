/*
 * Fetches one random Banner on a RoboSpice worker thread, picking the tablet or phone variant by
 * the flag fixed when the request is built.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.model.Banner;
import kg.mobileapps.baraktar.tasks.BannerProvider;

public class BannerRequest extends SpiceRequest<Banner> {

    private final boolean isTablet;

    public BannerRequest(boolean isTablet) {
        super(Banner.class);
        this.isTablet = isTablet;
    }

    @Override
    public Banner loadDataFromNetwork() throws Exception {
        return BannerProvider.getRandomBanner(isTablet);
    }
}
