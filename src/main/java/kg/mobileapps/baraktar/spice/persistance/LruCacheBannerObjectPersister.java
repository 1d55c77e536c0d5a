/*
 * Stores Banner results for RoboSpice in memory through a BannerLruCache. The size argument is the
 * maximum number of entries it keeps.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.Banner;

public class LruCacheBannerObjectPersister extends LruCacheObjectPersister<Banner> {

    public LruCacheBannerObjectPersister(int lruCacheSize) {
        super(Banner.class, new BannerLruCache(lruCacheSize));
    }
}
