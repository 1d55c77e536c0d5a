/*
 * Sets up a RoboSpice service that keeps bitmaps in files on the device, compressed as JPEG at
 * quality 85, and runs up to five requests at a time. The persister is built inside
 * createCacheManager and also stored in a static field. That field is shared by every instance of
 * the service and is replaced each time a cache manager is created.
 */
package kg.mobileapps.baraktar.spice;

import android.app.Application;
import android.graphics.Bitmap;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;

import kg.mobileapps.baraktar.helpers.Ln;

public class ImageSpiceService extends SpiceService {

    //-----------------------------------------------------------------------------
    // Constants

    private final static String TAG = ImageSpiceService.class.getSimpleName();

    //-----------------------------------------------------------------------------
    // Variables

    static InFileBitmapObjectPersister inFileBitmapObjectPersister;

    //-----------------------------------------------------------------------------
    // Life Cycle

    @Override
    public CacheManager createCacheManager(Application application) {
        CacheManager cacheManager = new CacheManager();
        // Any exception from creating or configuring the persister is caught here. The service
        // still gets a cache manager, but without a bitmap persister, and the failure is only
        // logged.
        try {
            inFileBitmapObjectPersister = new InFileBitmapObjectPersister(getApplication());
            inFileBitmapObjectPersister.setCompressFormat(Bitmap.CompressFormat.JPEG);
            // Quality is on Bitmap's 0–100 scale: 85 trades some detail for smaller cached files
            // than 100 would give.
            inFileBitmapObjectPersister.setQuality(85);
            cacheManager.addPersister(inFileBitmapObjectPersister);
        } catch (Exception e) {
            Ln.e(TAG, "Can't create image cache", e);
        }
        return cacheManager;
    }

    @Override
    public int getThreadCount() {
        // Five worker threads let several image downloads run in parallel.
        return 5;
    }

}
