package kg.mobileapps.baraktar.model;

/**
 * An advertising banner: a server-relative image path and the link it opens.
 */
public class Banner {

    private final String imageUrl;
    private final String linkUrl;

    public Banner(String imageUrl, String linkUrl) {
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    /**
     * A path, not a full url; the image server host has to be put in front before loading.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
