/*
 * Holds EventList cache items in memory, evicting the least recently used entry when the number
 * stored exceeds maxSize.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.EventList;

public class EventListLruCache extends LruCache<Object, CacheItem<EventList>> {

    public EventListLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<EventList> eventListItem) {
        // With a fixed weight of 1, maxSize is simply an entry count.
        return 1;
    }
}
