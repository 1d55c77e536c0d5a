/*
 * Holds one immutable tour record and checks, through the content resolver, whether its id appears
 * among the seen tours.
 */
package kg.mobileapps.baraktar.model;

import android.content.Context;
import android.database.Cursor;

import java.util.concurrent.TimeUnit;

import kg.mobileapps.baraktar.db.data.provider.BaraktarContent;

public class Tour {
    private final long FIVE_DAYS_IN_MILLIS = TimeUnit.DAYS.toMillis(5L);

    private final int id;
    private final String description;
    private final int tourismTypeId;
    private final String name;
    private final String spoiler;
    private final String iconUrl;

    public Tour(int id, String description, int tourismTypeId, String name, String spoiler, String iconUrl) {
        this.id = id;
        this.description = description;
        this.tourismTypeId = tourismTypeId;
        this.name = name;
        this.spoiler = spoiler;
        this.iconUrl = iconUrl;

    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public int getTourismTypeId() {
        return tourismTypeId;
    }

    public String getName() {
        return name;
    }

    public String getSpoiler() {
        return spoiler;
    }

    /**
     * Matches rows whose id column equals this id, written straight into the selection text
     * because the id is a number; a null cursor counts as not seen, and any cursor returned is
     * closed before the answer is given.
     */
    public boolean isSeen(Context context) {
        long id = getId();
        Cursor c = context.getContentResolver().query(BaraktarContent.SeenTours.CONTENT_URI, null,
                BaraktarContent.SeenTours.Columns.ID.getName() + "=" + id, null, null);
        boolean isSeen = false;
        if (c != null) {
            isSeen = c.getCount() > 0;
            c.close();
        }
        return isSeen;
    }

}
