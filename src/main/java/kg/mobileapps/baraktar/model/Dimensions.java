/*
 * An immutable pair of a width and a height, both set once in the constructor.
 */
package kg.mobileapps.baraktar.model;

public class Dimensions {

    private final int width;
    private final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
