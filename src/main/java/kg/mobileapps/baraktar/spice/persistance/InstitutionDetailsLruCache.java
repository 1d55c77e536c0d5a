/*
 * Caches InstitutionDetails items in memory, keyed by cache key, dropping the least recently used
 * entry once the count exceeds maxSize.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.InstitutionDetails;

public class InstitutionDetailsLruCache extends LruCache<Object, CacheItem<InstitutionDetails>> {

    public InstitutionDetailsLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<InstitutionDetails> institutionDetailsItem) {
        // Each entry counts as 1, so maxSize limits how many are kept.
        return 1;
    }
}
