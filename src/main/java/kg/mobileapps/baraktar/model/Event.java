/*
 * Holds one immutable event record and answers two questions about it. The first is whether it was
 * created more than five days ago, judged against the device clock. The second is whether its id
 * appears in the seen-events table reached through the content resolver.
 */
package kg.mobileapps.baraktar.model;

import android.content.Context;
import android.database.Cursor;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import kg.mobileapps.baraktar.db.data.provider.BaraktarContent;

public class Event {
    /**
     * Five days in milliseconds, 432,000,000, the age threshold isOld compares against.
     */
    private final long FIVE_DAYS_IN_MILLIS = TimeUnit.DAYS.toMillis(5L);

    private final int id;
    private final Date dateTime;
    private final Date creationDateTime;
    private final String description;
    private final int institutionId;
    private final String name;
    private final String spoiler;
    private final String iconUrl;

    public Event(int id, Date dateTime, Date creationDateTime, String description, int institutionId, String name, String spoiler, String iconUrl) {
        this.id = id;
        this.dateTime = dateTime;
        this.creationDateTime = creationDateTime;
        this.description = description;
        this.institutionId = institutionId;
        this.name = name;
        this.spoiler = spoiler;
        this.iconUrl = iconUrl;

    }

    public Date getCreationDateTime() {
        return creationDateTime;
    }

    public Date getDateTime() {
        return dateTime;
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

    public int getInstitutionId() {
        return institutionId;
    }

    public String getName() {
        return name;
    }

    public String getSpoiler() {
        return spoiler;
    }

    /**
     * The comparison is strict: an event created exactly five days ago is not old, and one created
     * five days and one millisecond ago is; a creation time in the future gives a negative
     * difference and so false.
     */
    public boolean isOld() {
        long now = new Date().getTime();
        long created = getCreationDateTime().getTime();
        long diff = now - created;
        return diff > FIVE_DAYS_IN_MILLIS;
    }

    /**
     * Selects seen-event rows whose id column equals this id and treats any match as seen; the
     * cursor is closed before returning.
     */
    public boolean isSeen(Context context) {
        long id = getId();
        Cursor c = context.getContentResolver().query(BaraktarContent.SeenEvents.CONTENT_URI, null,
                BaraktarContent.SeenEvents.Columns.ID.getName() + "=" + id, null, null);
        boolean isSeen = c.getCount() > 0;
        c.close();
        return isSeen;
    }

}
