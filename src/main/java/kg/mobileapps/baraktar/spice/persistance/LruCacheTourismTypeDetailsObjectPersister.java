/*
 * Persists TourismTypeDetails results in memory for RoboSpice via a TourismTypeDetailsLruCache.
 * The size argument is its maximum number of entries.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.TourismTypeDetails;

public class LruCacheTourismTypeDetailsObjectPersister extends LruCacheObjectPersister<TourismTypeDetails> {

    public LruCacheTourismTypeDetailsObjectPersister(int lruCacheSize) {
        super(TourismTypeDetails.class, new TourismTypeDetailsLruCache(lruCacheSize));
    }
}
