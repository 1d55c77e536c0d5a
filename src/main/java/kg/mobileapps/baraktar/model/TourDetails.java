/*
 * Pairs a tour with two lists of banner image URLs, a normal set and a large set, kept as the
 * references passed in and returned unchanged by the getters.
 */
package kg.mobileapps.baraktar.model;

import java.util.List;

public class TourDetails {

    private final Tour tour;
    private final List<String> bannerUrls;
    private final List<String> largeBannerUrls;

    public TourDetails(Tour tour, List<String> bannerUrls, List<String> largeBannerUrls) {
        this.tour = tour;
        this.bannerUrls = bannerUrls;
        this.largeBannerUrls = largeBannerUrls;
    }

    public List<String> getLargeBannerUrls() {
        return largeBannerUrls;
    }

    public List<String> getBannerUrls() {
        return bannerUrls;
    }

    public Tour getTour() {
        return tour;
    }

}
