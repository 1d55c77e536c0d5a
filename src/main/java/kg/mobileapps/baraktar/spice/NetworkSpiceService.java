/*
 * Sets up a RoboSpice service that keeps each kind of parsed response in its own in-memory LRU
 * persister and runs at most three requests at a time. The thirteen persisters are static fields,
 * created once when the class loads. Their contents therefore outlive any single service instance,
 * and every cache manager built here wraps the same objects. Each persister is bound to exactly
 * one model class, so the cache manager can pick the right one for a request's result type.
 * Capacities count entries, not bytes, because every backing LruCache gives each item a size of 1.
 */
package kg.mobileapps.baraktar.spice;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;

import kg.mobileapps.baraktar.spice.persistance.LruCacheBannerObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheCityListObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheEventDetailsObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheEventListObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheExchangeRateObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheInstitutionDetailsObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheInstitutionListObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheLatLngListObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCachePhoneListObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheSubcategoryListObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheTourDetailsObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheTourismTypeDetailsObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheTourismTypeListObjectPersister;

public class NetworkSpiceService extends SpiceService {

    //-----------------------------------------------------------------------------
    // Variables

    static LruCacheExchangeRateObjectPersister lruCacheExchangeRateObjectPersister = new LruCacheExchangeRateObjectPersister(1);
    /**
     * Sizes are entry counts. With 10, storing an eleventh distinct cache key evicts the least
     * recently used subcategory list. Types sized 1, such as exchange rates or phones, keep only
     * the latest entry, so a second key replaces the first.
     */
    static LruCacheSubcategoryListObjectPersister lruCacheSubcategoryListObjectPersister = new LruCacheSubcategoryListObjectPersister(10);
    static LruCacheInstitutionListObjectPersister lruCacheInstitutionListObjectPersister = new LruCacheInstitutionListObjectPersister(20);
    /**
     * At 30 entries, institution details have the largest cap in this service.
     */
    static LruCacheInstitutionDetailsObjectPersister lruCacheInstitutionDetailsObjectPersister = new LruCacheInstitutionDetailsObjectPersister(30);
    static LruCacheLatLngListObjectPersister lruCacheLatLngListObjectPersister = new LruCacheLatLngListObjectPersister(20);
    static LruCacheEventDetailsObjectPersister lruCacheEventDetailsObjectPersister = new LruCacheEventDetailsObjectPersister(20);
    static LruCacheEventListObjectPersister lruCacheEventListObjectPersister = new LruCacheEventListObjectPersister(1);
    static LruCachePhoneListObjectPersister lruCachePhoneListObjectPersister = new LruCachePhoneListObjectPersister(1);
    static LruCacheBannerObjectPersister lruCacheBannerObjectPersister = new LruCacheBannerObjectPersister(1);
    static LruCacheTourismTypeListObjectPersister lruCacheTourismTypeListObjectPersister = new LruCacheTourismTypeListObjectPersister(1);
    static LruCacheTourismTypeDetailsObjectPersister lruCacheTourismTypeDetailsObjectPersister = new LruCacheTourismTypeDetailsObjectPersister(10);
    static LruCacheTourDetailsObjectPersister lruCacheTourDetailsObjectPersister = new LruCacheTourDetailsObjectPersister(20);
    static LruCacheCityListObjectPersister lruCacheCityListObjectPersister = new LruCacheCityListObjectPersister(1);

    //-----------------------------------------------------------------------------
    // Life Cycle

    @Override
    public CacheManager createCacheManager(Application application) {
        // A new CacheManager is built on each call, but it is filled with the same static
        // persisters. Cached items therefore survive the service being recreated for as long as
        // the process lives.
        CacheManager cacheManager = new CacheManager();
        // Each model class has exactly one persister here, so no two persisters compete for the
        // same result type.
        cacheManager.addPersister(lruCacheExchangeRateObjectPersister);
        cacheManager.addPersister(lruCacheSubcategoryListObjectPersister);
        cacheManager.addPersister(lruCacheInstitutionListObjectPersister);
        cacheManager.addPersister(lruCacheInstitutionDetailsObjectPersister);
        cacheManager.addPersister(lruCacheLatLngListObjectPersister);
        cacheManager.addPersister(lruCacheEventDetailsObjectPersister);
        cacheManager.addPersister(lruCacheEventListObjectPersister);
        cacheManager.addPersister(lruCachePhoneListObjectPersister);
        cacheManager.addPersister(lruCacheBannerObjectPersister);
        cacheManager.addPersister(lruCacheTourismTypeListObjectPersister);
        cacheManager.addPersister(lruCacheTourismTypeDetailsObjectPersister);
        cacheManager.addPersister(lruCacheTourDetailsObjectPersister);
        cacheManager.addPersister(lruCacheCityListObjectPersister);
        return cacheManager;
    }

    @Override
    public int getThreadCount() {
        // At most three requests run concurrently on this service.
        return 3;
    }

}
