/*
 * Caches TourismTypeList items in memory by cache key and drops the least recently used entry once
 * more than maxSize are held.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.TourismTypeList;

public class TourismTypeListLruCache extends LruCache<Object, CacheItem<TourismTypeList>> {

    public TourismTypeListLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<TourismTypeList> tourismTypeItem) {
        // With a weight of 1 per item, maxSize is the number of entries kept.
        return 1;
    }
}
