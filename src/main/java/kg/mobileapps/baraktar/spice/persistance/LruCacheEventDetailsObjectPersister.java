/*
 * Persists EventDetails results in memory for RoboSpice using an EventDetailsLruCache. The size
 * given is its maximum entry count.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.EventDetails;

public class LruCacheEventDetailsObjectPersister extends LruCacheObjectPersister<EventDetails> {

    public LruCacheEventDetailsObjectPersister(int lruCacheSize) {
        super(EventDetails.class, new EventDetailsLruCache(lruCacheSize));
    }
}
