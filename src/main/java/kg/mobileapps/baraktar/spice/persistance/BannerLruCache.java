/*
 * Holds in-memory cache items of Banner data, keyed by cache key, and evicts the least recently
 * used entry once maxSize is exceeded.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.Banner;

public class BannerLruCache extends LruCache<Object, CacheItem<Banner>> {

    public BannerLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<Banner> bannerItem) {
        // Each item weighs 1, so maxSize counts entries.
        return 1;
    }
}
