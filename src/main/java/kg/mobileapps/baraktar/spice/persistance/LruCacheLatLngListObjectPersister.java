/*
 * Keeps LatLngList results in memory for RoboSpice using a LatLngListLruCache. The size argument
 * limits how many entries stay cached.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.LatLngList;

public class LruCacheLatLngListObjectPersister extends LruCacheObjectPersister<LatLngList> {

    public LruCacheLatLngListObjectPersister(int lruCacheSize) {
        super(LatLngList.class, new LatLngListLruCache(lruCacheSize));
    }
}
