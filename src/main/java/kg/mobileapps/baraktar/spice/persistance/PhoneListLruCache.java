/*
 * Holds PhoneList cache items in memory by cache key, evicting the least recently used entry once
 * more than maxSize are stored.
 */
package kg.mobileapps.baraktar.spice.persistance;

import android.support.v4.util.LruCache;

import com.octo.android.robospice.persistence.memory.CacheItem;

import kg.mobileapps.baraktar.model.PhoneList;

public class PhoneListLruCache extends LruCache<Object, CacheItem<PhoneList>> {

    public PhoneListLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object spiceKey, CacheItem<PhoneList> phoneListItem) {
        // Each item counts as 1, so maxSize is an entry count.
        return 1;
    }
}
