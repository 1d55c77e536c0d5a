/*
 * Stores SubcategoryList results in memory for RoboSpice through a SubcategoryListLruCache.
 * lruCacheSize sets the maximum number of entries kept.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.SubcategoryList;

public class LruCacheSubcategoryListObjectPersister extends LruCacheObjectPersister<SubcategoryList> {

    public LruCacheSubcategoryListObjectPersister(int lruCacheSize) {
        super(SubcategoryList.class, new SubcategoryListLruCache(lruCacheSize));
    }
}
