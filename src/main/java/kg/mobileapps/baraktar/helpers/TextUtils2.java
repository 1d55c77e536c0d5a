/*
 * Chooses between English and Russian text by locale.
 */
package kg.mobileapps.baraktar.helpers;

import android.text.TextUtils;

import kg.mobileapps.baraktar.model.AppLocale;

public final class TextUtils2 {

    private TextUtils2() {
    }

    public static String getAppropriateString(AppLocale appLocale, String engString, String rusString) {
        // The English string is returned only when it is non-empty and not the literal "null";
        // otherwise the Russian string is returned unchanged.
        if (appLocale == AppLocale.ENGLISH && !TextUtils.isEmpty(engString) && ! "null".equals(engString)) {
            return engString;
        } else {
            return rusString;
        }
    }
}
