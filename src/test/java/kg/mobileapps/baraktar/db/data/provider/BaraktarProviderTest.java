package kg.mobileapps.baraktar.db.data.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaraktarProviderTest {

    @Test
    public void seenEventIsKeptOnce() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(BaraktarContent.SeenEvents.Columns.ID.getName(), 7L);
        context.getContentResolver().insert(BaraktarContent.SeenEvents.CONTENT_URI, values);
        context.getContentResolver().insert(BaraktarContent.SeenEvents.CONTENT_URI, values);
        Cursor c = context.getContentResolver().query(BaraktarContent.SeenEvents.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
