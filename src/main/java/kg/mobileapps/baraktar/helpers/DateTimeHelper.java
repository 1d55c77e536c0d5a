package kg.mobileapps.baraktar.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateTimeHelper {

    private DateTimeHelper() {
    }

    /**
     * Parses the server's ISO-8601 timestamps, such as "2013-09-20T18:00:00Z" or
     * "2013-09-20T18:00:00.000+06:00".
     */
    public static Calendar toCalendar(String iso8601) throws ParseException {
        if (iso8601 == null) {
            throw new ParseException("No date", 0);
        }
        // SimpleDateFormat's Z takes +0600: drop the fraction of a second and the colon of the zone.
        String s = iso8601.trim().replaceFirst("Z$", "+0000").replaceFirst("\\.\\d+", "")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // So "2013-09-20T18:00:00.000+06:00" reaches this format as "2013-09-20T18:00:00+0600".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        // Strict: a month 13 or an hour 25 throws ParseException instead of rolling over.
        format.setLenient(false);
        // Same instant, held in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(s));
        return calendar;
    }
}
