/*
 * Wraps the app's default SharedPreferences for the token, the first-use flags and the selected
 * city. initialize must run before any other method, because every getter and setter goes through
 * the static preferences field, which stays null until then. selectCity writes the id, both names
 * and the coordinates in one commit. The city getters read them back with empty-string or NaN
 * defaults.
 */
package kg.mobileapps.baraktar.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.City;

public class PreferenceHelper {

    public static class PreferenceKeys {

        public final static String APPLICATION_VERSION = "application_version_code";

        public final static String BARAKTAR_TOKEN = "baraktar_token";

        public final static boolean IS_DRAWER_USED_AT_LEAST_ONCE_DEFAULT = false;
        public final static String IS_DRAWER_USED_AT_LEAST_ONCE = "is_drawer_used_at_least_once";
        public final static String IS_CITY_SELECTED = "is_city_selected";
        public final static String IS_BACKGROUND_CREATED = "is_background_created";
        public final static boolean IS_BACKGROUND_CREATED_DEFAULT = false;
        public final static String CITY_ID = "city_id";
        public final static String CITY_LATITUDE = "city_latitude";
        public final static String CITY_LONGITUDE = "city_longitude";
        public final static String CITY_NAME_EN = "city_name_en";
        public final static String CITY_NAME_RU = "city_name_ru";
    }

    /**
     * Set only by initialize and shared by all the static methods.
     */
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getAppId() {
        // An empty string means no token has been stored.
        return preferences.getString(PreferenceKeys.BARAKTAR_TOKEN, "");
    }

    public static void setAppId(String appId) {
        // commit writes synchronously, and its boolean result is ignored.
        preferences.edit()
                .putString(
                        PreferenceKeys.BARAKTAR_TOKEN,
                        appId
                ).commit();
    }

    public static boolean isBackgroundCreated() {
        return preferences.getBoolean(
                PreferenceKeys.IS_BACKGROUND_CREATED,
                PreferenceKeys.IS_BACKGROUND_CREATED_DEFAULT
        );
    }

    public static void setBackgroundCreated(boolean state) {
        preferences.edit()
                .putBoolean(PreferenceKeys.IS_BACKGROUND_CREATED, state)
                .commit();
    }

    public static boolean isDrawerUsedAtLeastOnce() {
        return preferences.getBoolean(
                PreferenceKeys.IS_DRAWER_USED_AT_LEAST_ONCE,
                PreferenceKeys.IS_DRAWER_USED_AT_LEAST_ONCE_DEFAULT
        );
    }

    public static void setDrawerUsedAtLeastOnce(boolean state) {
        preferences.edit()
                .putBoolean(
                        PreferenceKeys.IS_DRAWER_USED_AT_LEAST_ONCE,
                        state
                ).commit();
    }

    public static boolean isCitySelected() {
        // Selection is judged by the stored id alone, so a city whose id is 0 reads as not
        // selected.
        return preferences.getLong(PreferenceKeys.CITY_ID, 0) != 0;
    }

    public static void selectCity(City city) {
        // All five values go into one editor, so a single commit stores them together.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PreferenceKeys.CITY_ID, city.getId());
        editor.putString(PreferenceKeys.CITY_NAME_EN, city.getCityName(AppLocale.ENGLISH));
        editor.putString(PreferenceKeys.CITY_NAME_RU, city.getCityName(AppLocale.RUSSIAN));
        // Coordinates are stored as floats, which keep about seven significant digits.
        editor.putFloat(PreferenceKeys.CITY_LATITUDE, city.getLatitude());
        editor.putFloat(PreferenceKeys.CITY_LONGITUDE, city.getLongitude());
        editor.commit();
    }

    public static LatLng getCityCoords() {
        // With no city stored, both values are NaN, and the LatLng is built from those NaN values.
        float lat = preferences.getFloat(PreferenceKeys.CITY_LATITUDE, Float.NaN);
        float lon = preferences.getFloat(PreferenceKeys.CITY_LONGITUDE, Float.NaN);
        return new LatLng(lat, lon);
    }

    public static String getCityExternalId() {
        // Returns the stored English city name, the same value as getCityName(AppLocale.ENGLISH).
        return preferences.getString(PreferenceKeys.CITY_NAME_EN, "");
    }

    public static String getCityName(AppLocale appLocale) {
        // Any locale other than ENGLISH, null included, gets the Russian name.
        if (appLocale == AppLocale.ENGLISH) {
            return preferences.getString(PreferenceKeys.CITY_NAME_EN, "");
        } else {
            return preferences.getString(PreferenceKeys.CITY_NAME_RU, "");
        }
    }
}
