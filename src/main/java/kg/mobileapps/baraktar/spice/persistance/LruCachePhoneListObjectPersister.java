/*
 * Caches PhoneList results in memory for RoboSpice via a PhoneListLruCache, whose capacity is
 * lruCacheSize entries.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.PhoneList;

public class LruCachePhoneListObjectPersister extends LruCacheObjectPersister<PhoneList> {

    public LruCachePhoneListObjectPersister(int lruCacheSize) {
        super(PhoneList.class, new PhoneListLruCache(lruCacheSize));
    }
}
