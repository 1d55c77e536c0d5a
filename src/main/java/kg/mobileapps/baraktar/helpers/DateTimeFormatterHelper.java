/*
 * Formats a date-time in Russian, using the full date style and the short time style.
 */
package kg.mobileapps.baraktar.helpers;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTimeFormatterHelper {

    private static Locale LOCALE_RUSSIAN = new Locale("ru");

    private DateTimeFormatterHelper() {
    }

    /**
     * A new DateFormat is created on each call, so no formatter instance is shared across threads.
     */
    public static String getFormattedDateTimeString(Date dateTime) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.FULL,
                DateFormat.SHORT,
                LOCALE_RUSSIAN);
        return dateFormat.format(dateTime);
    }
}
