/*
 * Checks two model rules under Robolectric. Marking a tour or an event seen twice through its
 * content provider leaves a single row, which isSeen then finds. An event counts as old once more
 * than five days have passed since its creation date.
 */
package kg.mobileapps.baraktar.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import kg.mobileapps.baraktar.db.data.provider.BaraktarContent;

@RunWith(RobolectricTestRunner.class)
public class SeenAndOldTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** An event created that long ago, taking place in ten days. */
    private static Event event(int id, long ageMillis) {
        // The date ten days ahead keeps the event in the future, so only the creation date, now
        // minus ageMillis, varies between cases.
        long now = System.currentTimeMillis();
        return new Event(id, new Date(now + TimeUnit.DAYS.toMillis(10)), new Date(now - ageMillis), "", 101, "", "", "");
    }

    /**
     * Inserts the same id twice, then counts the rows matching it; a result of 1 means the second
     * insert added nothing.
     */
    private int markSeenTwice(Uri uri, String column, long id) {
        ContentValues values = new ContentValues();
        values.put(column, id);
        context.getContentResolver().insert(uri, values);
        context.getContentResolver().insert(uri, values);
        Cursor c = context.getContentResolver().query(uri, null, column + "=?", new String[] {String.valueOf(id)}, null);
        int rows = c.getCount();
        c.close();
        return rows;
    }

    @Test
    public void aTourOrEventSeenTwiceIsOneSeenRow() {
        Tour tour = new Tour(601, "", 41, "", "", "");
        assertFalse(tour.isSeen(context));
        assertEquals(1, markSeenTwice(BaraktarContent.SeenTours.CONTENT_URI, BaraktarContent.SeenTours.Columns.ID.getName(), 601));
        assertTrue(tour.isSeen(context));
        // A different id stays unseen, so isSeen matches on its own id and not on any row.
        assertFalse(new Tour(602, "", 41, "", "", "").isSeen(context));

        Event event = event(501, 0);
        assertFalse(event.isSeen(context));
        assertEquals(1, markSeenTwice(BaraktarContent.SeenEvents.CONTENT_URI, BaraktarContent.SeenEvents.Columns.ID.getName(), 501));
        assertTrue(event.isSeen(context));
        assertFalse(event(502, 0).isSeen(context));
    }

    @Test
    public void anEventIsOldPastFiveDaysFromItsCreation() {
        long fiveDays = TimeUnit.DAYS.toMillis(5);
        long minute = TimeUnit.MINUTES.toMillis(1);
        assertFalse(event(1, 0).isOld());
        // One minute either side of the limit: five days minus a minute is not old, five days plus
        // a minute is.
        assertFalse(event(1, fiveDays - minute).isOld());
        assertTrue(event(1, fiveDays + minute).isOld());
    }
}
