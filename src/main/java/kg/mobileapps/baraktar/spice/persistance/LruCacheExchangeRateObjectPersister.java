/*
 * Caches ExchangeRate results in memory for RoboSpice via an ExchangeRateLruCache. The constructor
 * argument caps the number of entries.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.ExchangeRate;

public class LruCacheExchangeRateObjectPersister extends LruCacheObjectPersister<ExchangeRate> {

    public LruCacheExchangeRateObjectPersister(int lruCacheSize) {
        super(ExchangeRate.class, new ExchangeRateLruCache(lruCacheSize));
    }
}
