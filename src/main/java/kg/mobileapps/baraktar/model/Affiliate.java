/*
 * Holds one branch location as an immutable value. It stores an address, name, info text,
 * operating text and a latitude/longitude pair, all set once by the constructor and read back
 * through getters. Coordinates are kept as the doubles given, with no range check.
 */
package kg.mobileapps.baraktar.model;

public class Affiliate {

    private final String address;
    private final String name;
    private final String info;
    private final String operating;
    private final double latitude;
    private final double longitude;

    public Affiliate(String address, String name, String info, String operating, double latitude, double longitude) {
        this.address = address;
        this.name = name;
        this.info = info;
        this.operating = operating;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getInfo() {
        return info;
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

    public String getOperating() {
        return operating;
    }

    /**
     * Builds a one-line description in which the text fields are wrapped in single quotes and the
     * coordinates are not; a null field appears as the word null, for example address='null'.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Affiliate{");
        sb.append("address='").append(address).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", info='").append(info).append('\'');
        sb.append(", operating='").append(operating).append('\'');
        sb.append(", latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append('}');
        return sb.toString();
    }
}
