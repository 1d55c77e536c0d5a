/*
 * Runs RoboSpice requests that need no connection. It replaces the network-state check with one
 * that always reports a network, so requests are never refused for being offline. String results
 * are cached in a single shared in-memory persister.
 */
package kg.mobileapps.baraktar.spice;

import android.app.Application;
import android.content.Context;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.networkstate.NetworkStateChecker;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.memory.LruCacheStringObjectPersister;

public class NonNetworkSpiceService extends SpiceService {

    //-----------------------------------------------------------------------------
    // Variables

    private static NetworkStateChecker FAKE_NETWORK_STATE_CHECKER = new FakeNetworkStateChecker();
    /**
     * Static, so cached strings are shared by all instances of this service and outlive each one.
     */
    private static LruCacheStringObjectPersister lruCacheStringObjectPersister = new LruCacheStringObjectPersister(1);

    //-----------------------------------------------------------------------------
    // Life Cycle

    @Override
    protected NetworkStateChecker getNetworkStateChecker() {
        // Swapping in the fake checker is what lets this service's requests run offline.
        return FAKE_NETWORK_STATE_CHECKER;
    }

    @Override
    public CacheManager createCacheManager(Application application) {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(lruCacheStringObjectPersister);
        return cacheManager;
    }

    //-----------------------------------------------------------------------------
    // Inner Classes

    private static class FakeNetworkStateChecker implements NetworkStateChecker {

        @Override
        public boolean isNetworkAvailable(Context context) {
            // Reporting true for any context makes RoboSpice treat the network as present.
            return true;
        }

        /**
         * Does nothing, so using this checker never fails a permission check.
         */
        @Override
        public void checkPermissions(Context context) {

        }
    }

}
