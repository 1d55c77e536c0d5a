/*
 * An immutable tourism type. Its favourite flag is fixed when the object is built and nothing can
 * set it later, so a changed favourite needs a new TourismType.
 */
package kg.mobileapps.baraktar.model;

public class TourismType {

    private final int id;
    private final String name;
    private final String description;
    private final boolean isFavorite;

    public TourismType(int id, String name, String description, boolean isFavorite) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isFavorite = isFavorite;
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
        // Debug text. It leaves out the description, which can be long.
        return "TourismType{id=" + id + ", name='" + name + "', isFavorite=" + isFavorite + '}';
    }
}
