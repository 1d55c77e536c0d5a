/*
 * Carries one tourism type with its name, description, phones, banner URLs in two sizes and its
 * tours. Every field is fixed by the constructor except the favorite flag. The lists are kept as
 * the references passed in, so changes made through a caller's reference show through the getters.
 */
package kg.mobileapps.baraktar.model;

import java.util.List;

public class TourismTypeDetails {

    private final int id;
    private final String name;
    private final String description;
    private final List<String> phones;
    private final List<String> bannerUrls;
    private final List<String> largeBannerUrls;
    private final TourList tours;
    /**
     * The one field that may change after construction, through setFavorite; reads and writes of
     * it take no lock.
     */
    private boolean isFavorite;

    public TourismTypeDetails(int id,
                              String name,
                              String description,
                              boolean isFavorite,
                              List<String> phones,
                              List<String> bannerUrls,
                              List<String> largeBannerUrls,
                              TourList tours) {
        this.id = id;
        this.name = name;
        this.description = description;

        this.isFavorite = isFavorite;
        this.phones = phones;
        this.bannerUrls = bannerUrls;
        this.largeBannerUrls = largeBannerUrls;
        this.tours = tours;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public List<String> getPhones() {
        return phones;
    }

    public List<String> getBannerUrls() {
        return bannerUrls;
    }

    public List<String> getLargeBannerUrls() {
        return largeBannerUrls;
    }

    public TourList getTours() {
        return tours;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
