/*
 * Keeps CityList cache items in memory and drops the least recently used one when the count passes
 * maxSize.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.CityList;

public class CityListLruCache extends LruCache<Object, CacheItem<CityList>> {

    public CityListLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<CityList> cityListItem) {
        // Every item counts as one unit, whatever its contents.
        return 1;
    }
}
