package kg.mobileapps.baraktar.spice.requests;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Downloads an image into cacheFile and decodes it, as RoboSpice's own BitmapRequest does.
 */
public class BitmapRequest extends com.octo.android.robospice.request.simple.BitmapRequest {

    public BitmapRequest(String url, BitmapFactory.Options options, File cacheFile) {
        // Both constructors pass straight to the RoboSpice base class, so its download and
        // decoding rules apply unchanged.
        super(url, options, cacheFile);
    }

    public BitmapRequest(String url, int width, int height, File cacheFile) {
        super(url, width, height, cacheFile);
    }
}
