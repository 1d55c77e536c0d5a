/*
 * Pairs a display label with the URL it points to; both are fixed at construction and only read
 * back afterwards.
 */
package kg.mobileapps.baraktar.model;

public class WebLink {

    private final String label;
    private final String linkUrl;

    public WebLink (String label, String linkUrl) {
        this.label = label;
        this.linkUrl = linkUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

}
