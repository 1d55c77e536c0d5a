/*
 * Caches EventDetails items in memory under their cache keys and evicts the least recently used
 * entry once more than maxSize are held.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.EventDetails;

public class EventDetailsLruCache extends LruCache<Object, CacheItem<EventDetails>> {

    public EventDetailsLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<EventDetails> eventDetailsItem) {
        // A fixed size of 1 makes maxSize an entry count.
        return 1;
    }
}
