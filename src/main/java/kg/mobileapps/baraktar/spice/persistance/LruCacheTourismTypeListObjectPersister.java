/*
 * Keeps TourismTypeList results in memory for RoboSpice through a TourismTypeListLruCache. It
 * holds at most lruCacheSize entries.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.TourismTypeList;

public class LruCacheTourismTypeListObjectPersister extends LruCacheObjectPersister<TourismTypeList> {

    public LruCacheTourismTypeListObjectPersister(int lruCacheSize) {
        super(TourismTypeList.class, new TourismTypeListLruCache(lruCacheSize));
    }
}
