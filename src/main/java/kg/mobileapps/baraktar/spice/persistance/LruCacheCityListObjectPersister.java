/*
 * Keeps CityList results in memory for RoboSpice via a CityListLruCache, holding at most
 * lruCacheSize entries.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.CityList;

public class LruCacheCityListObjectPersister extends LruCacheObjectPersister<CityList> {

    public LruCacheCityListObjectPersister(int lruCacheSize) {
        super(CityList.class, new CityListLruCache(lruCacheSize));
    }
}
