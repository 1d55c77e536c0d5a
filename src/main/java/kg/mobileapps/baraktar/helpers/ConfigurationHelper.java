/*
 * Reads settings that depend on the device: the tablet flag from a boolean resource, the app
 * locale from the system language, and dips converted to pixels through DisplayHelper.
 */
package kg.mobileapps.baraktar.helpers;

import android.content.Context;

import java.util.Locale;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.model.AppLocale;

public final class ConfigurationHelper {

    private ConfigurationHelper() {
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * English on an English device, Russian everywhere else.
     */
    public static AppLocale getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language is compared, so en_GB and en_US both give ENGLISH, and any language
        // other than "en" gives RUSSIAN.
        return "en".equals(locale.getLanguage()) ? AppLocale.ENGLISH : AppLocale.RUSSIAN;
    }

    public static int dipsToPixels(Context context, int dips) {
        return DisplayHelper.dpToPx(context, dips);
    }
}
