/*
 * Holds InstitutionList cache items in memory and evicts the least recently used entry once more
 * than maxSize are stored.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.InstitutionList;

public class InstitutionListLruCache extends LruCache<Object, CacheItem<InstitutionList>> {

    public InstitutionListLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<InstitutionList> institutionItem) {
        // A fixed weight of 1 per item turns maxSize into an entry limit.
        return 1;
    }
}
