/*
 * An immutable record: every field is final and set once in the constructor, so a new favourite
 * state needs a new Institution.
 */
package kg.mobileapps.baraktar.model;

/**
 * One institution of a list: the fields the list rows and the map need. Coordinates are NaN when
 * the server gives none.
 */
public class Institution {

    private final String address;
    private final int id;
    private final String name;
    private final String description;
    private final double latitude;
    private final double longitude;
    /**
     * The favourite state at the moment this object was built. FavoriteCache can hold a newer
     * value for the same id.
     */
    private final boolean isFavorite;

    public Institution(String address, int id, String name, String description, double latitude, double longitude,
            boolean isFavorite) {
        this.address = address;
        this.id = id;
        this.name = name;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isFavorite = isFavorite;
    }

    public String getAddress() {
        return address;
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

    @Override
    public String toString() {
        // Debug text. It leaves out the description, and missing coordinates print as NaN.
        return "Institution{id=" + id + ", name='" + name + "', address='" + address + "', latitude=" + latitude + ", longitude="
                + longitude + ", isFavorite=" + isFavorite + '}';
    }
}
