/*
 * Holds TourDetails results in memory for RoboSpice using a TourDetailsLruCache, which is capped
 * at lruCacheSize entries.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.TourDetails;

public class LruCacheTourDetailsObjectPersister extends LruCacheObjectPersister<TourDetails> {

    public LruCacheTourDetailsObjectPersister(int lruCacheSize) {
        super(TourDetails.class, new TourDetailsLruCache(lruCacheSize));
    }
}
