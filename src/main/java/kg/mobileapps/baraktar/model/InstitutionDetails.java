/*
 * Carries everything shown about one institution: address, description, coordinates, phones,
 * banner URLs in two sizes, branch affiliates, web links, events and an optional branded image.
 * Every field is fixed by the constructor except the favorite flag, which can be read and changed
 * later under the object's lock. isBranded decides from the image URL text whether the branded
 * image applies.
 */
package kg.mobileapps.baraktar.model;

import android.text.TextUtils;

import java.util.List;

public class InstitutionDetails {

    private final String address;
    private final int id;
    private final String name;
    private final String description;
    private final double latitude;
    private final double longitude;
    private final List<String> phones;
    private final List<String> bannerUrls;
    private final List<Affiliate> affiliates;
    private final EventList events;
    private final List<String> largeBannerUrls;
    private final List<WebLink> links;
    private final String brandedImageUrl;
    /**
     * The one mutable field; after construction it is touched only through the synchronized
     * accessors, so a change made on one thread is seen by readers on another.
     */
    private boolean isFavorite;

    /**
     * Stores each list as passed, without copying, so later changes made through a caller's
     * reference show up in the getters; null lists stay null.
     */
    public InstitutionDetails(String address,
                              int id,
                              String name,
                              String description,
                              double latitude,
                              double longitude,
                              boolean isFavorite,
                              List<String> phones,
                              List<String> bannerUrls,
                              List<String> largeBannerUrls,
                              List<Affiliate> affiliates,
                              List<WebLink> links,
                              EventList events,
                              String brandedImageUrl) {
        this.address = address;
        this.id = id;
        this.name = name;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isFavorite = isFavorite;
        this.phones = phones;
        this.bannerUrls = bannerUrls;
        this.largeBannerUrls = largeBannerUrls;
        this.affiliates = affiliates;
        this.links = links;
        this.events = events;
        this.brandedImageUrl = brandedImageUrl;
    }

    public List<String> getLargeBannerUrls() {
        return largeBannerUrls;
    }

    public List<WebLink> getLinks() {
        return links;
    }

    public String getAddress() {
        return address;
    }

    public List<Affiliate> getAffiliates() {
        return affiliates;
    }

    public List<String> getBannerUrls() {
        return bannerUrls;
    }

    public String getDescription() {
        return description;
    }

    public EventList getEvents() {
        return events;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public synchronized boolean isFavorite() {
        return isFavorite;
    }

    public synchronized void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public List<String> getPhones() {
        return phones;
    }

    /**
     * True only when the URL is non-empty and not the literal text "null"; for example null, ""
     * and "null" all give false, while "img.png" gives true.
     */
    public boolean isBranded() {
        return !TextUtils.isEmpty(brandedImageUrl) && !"null".equals(brandedImageUrl);
    }

    public String getBrandedImageUrl() {
        return brandedImageUrl;
    }

    /**
     * Lists the main fields for debugging; links, large banners, the branded image URL and the
     * favorite flag are left out, and the lists print through their own toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("InstitutionDetails{");
        sb.append("address='").append(address).append('\'');
        sb.append(", id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", phones=").append(phones);
        sb.append(", bannerUrls=").append(bannerUrls);
        sb.append(", affiliates=").append(affiliates);
        sb.append(", events=").append(events);
        sb.append('}');
        return sb.toString();
    }
}
