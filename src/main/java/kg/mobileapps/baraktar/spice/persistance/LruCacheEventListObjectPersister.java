/*
 * Keeps EventList results in memory for RoboSpice through an EventListLruCache, which holds at
 * most lruCacheSize entries.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.EventList;

public class LruCacheEventListObjectPersister extends LruCacheObjectPersister<EventList> {

    public LruCacheEventListObjectPersister(int lruCacheSize) {
        super(EventList.class, new EventListLruCache(lruCacheSize));
    }
}
