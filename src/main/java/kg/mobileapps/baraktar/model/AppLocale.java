/*
 * Two app languages, each printing its language code, "en" or "ru", through toString.
 */
package kg.mobileapps.baraktar.model;

public enum AppLocale {
    ENGLISH("en"),
    RUSSIAN("ru");

    private final String locale;

    AppLocale(String s) {
        this.locale = s;
    }

    @Override
    public String toString() {
        return this.locale;
    }

}
