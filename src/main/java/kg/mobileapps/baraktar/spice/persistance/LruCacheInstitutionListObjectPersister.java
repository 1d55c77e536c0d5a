/*
 * Persists InstitutionList results in memory for RoboSpice through an InstitutionListLruCache,
 * which keeps at most lruCacheSize entries.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.InstitutionList;

public class LruCacheInstitutionListObjectPersister extends LruCacheObjectPersister<InstitutionList> {

    public LruCacheInstitutionListObjectPersister(int lruCacheSize) {
        super(InstitutionList.class, new InstitutionListLruCache(lruCacheSize));
    }
}
