/*
 * Caches SubcategoryList items in memory and drops the least recently used entry when the stored
 * count passes maxSize.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.SubcategoryList;

public class SubcategoryListLruCache extends LruCache<Object, CacheItem<SubcategoryList>> {

    public SubcategoryListLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<SubcategoryList> subcategoryItem) {
        // A constant weight of 1 makes the limit a number of entries.
        return 1;
    }
}
