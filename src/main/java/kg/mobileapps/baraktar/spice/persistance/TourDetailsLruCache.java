/*
 * Keeps TourDetails cache items in memory under their cache keys and evicts the least recently
 * used entry beyond maxSize.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.TourDetails;

public class TourDetailsLruCache extends LruCache<Object, CacheItem<TourDetails>> {

    public TourDetailsLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<TourDetails> tourDetailsItem) {
        // Every entry weighs 1, so maxSize counts entries.
        return 1;
    }
}
