/*
 * Describes a city filled by Gson, where the JSON keys "name" and "name_en" map to the Russian and
 * English names; fields nothing overwrites keep id 1, empty names and NaN coordinates.
 */
package kg.mobileapps.baraktar.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class City {
    private long id = 1L;
    @SerializedName("name")
    private String cityNameRu = "";
    @SerializedName("name_en")
    private String cityNameEn = "";
    private float latitude = Float.NaN;
    private float longitude = Float.NaN;

    public long getId() {
        return id;
    }

    /**
     * RUSSIAN picks the Russian name; any other value, null included, gives the English one.
     */
    public String getCityName(AppLocale appLocale) {
        return appLocale == AppLocale.RUSSIAN ? cityNameRu : cityNameEn;
    }

    public String getExternalId() {
        return cityNameEn;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }
}
