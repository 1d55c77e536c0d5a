/*
 * Keeps LatLngList cache items in memory under their cache keys, evicting the least recently used
 * entry beyond maxSize.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.LatLngList;

public class LatLngListLruCache extends LruCache<Object, CacheItem<LatLngList>> {

    public LatLngListLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<LatLngList> latLngListItem) {
        // Each item weighs 1, so maxSize is the entry count.
        return 1;
    }
}
