/*
 * Keeps ExchangeRate cache items in memory by cache key and evicts the least recently used one
 * beyond maxSize entries.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.ExchangeRate;

public class ExchangeRateLruCache extends LruCache<Object, CacheItem<ExchangeRate>> {

    public ExchangeRateLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<ExchangeRate> exchangeRateItem) {
        // Items are not weighed by content; each one counts as 1.
        return 1;
    }
}
