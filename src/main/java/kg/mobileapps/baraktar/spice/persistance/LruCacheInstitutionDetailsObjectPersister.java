/*
 * Holds InstitutionDetails results in memory for RoboSpice using an InstitutionDetailsLruCache.
 * lruCacheSize is the maximum number of entries before eviction.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.InstitutionDetails;

public class LruCacheInstitutionDetailsObjectPersister extends LruCacheObjectPersister<InstitutionDetails> {

    public LruCacheInstitutionDetailsObjectPersister(int lruCacheSize) {
        super(InstitutionDetails.class, new InstitutionDetailsLruCache(lruCacheSize));
    }
}
