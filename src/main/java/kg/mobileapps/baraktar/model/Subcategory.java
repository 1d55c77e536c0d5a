/*
 * An immutable id and name pair. toString gives a debug form such as Subcategory{id=3,
 * name='Cafes'}, not text for the screen.
 */
package kg.mobileapps.baraktar.model;

public class Subcategory {

    private final int id;
    private final String name;

    public Subcategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Subcategory{id=" + id + ", name='" + name + "'}";
    }
}
