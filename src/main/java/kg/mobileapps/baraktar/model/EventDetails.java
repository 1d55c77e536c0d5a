/*
 * Pairs an event with two lists of banner image URLs, a normal set and a large set, kept as the
 * references passed in and returned unchanged by the getters.
 */
package kg.mobileapps.baraktar.model;

import java.util.List;

public class EventDetails {

    private final Event event;
    private final List<String> bannerUrls;
    private final List<String> largeBannerUrls;

    public EventDetails(Event event, List<String> bannerUrls, List<String> largeBannerUrls) {
        this.event = event;
        this.bannerUrls = bannerUrls;
        this.largeBannerUrls = largeBannerUrls;
    }

    public List<String> getLargeBannerUrls() {
        return largeBannerUrls;
    }

    public List<String> getBannerUrls() {
        return bannerUrls;
    }

    public Event getEvent() {
        return event;
    }

}
