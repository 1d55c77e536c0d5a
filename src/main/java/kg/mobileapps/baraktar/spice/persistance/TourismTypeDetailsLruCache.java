/*
 * Holds TourismTypeDetails cache items in memory, evicting the least recently used entry once the
 * count exceeds maxSize.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.TourismTypeDetails;

public class TourismTypeDetailsLruCache extends LruCache<Object, CacheItem<TourismTypeDetails>> {

    public TourismTypeDetailsLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<TourismTypeDetails> tourismTypeDetailsItem) {
        // Items are counted, not measured: each adds 1 toward maxSize.
        return 1;
    }
}
