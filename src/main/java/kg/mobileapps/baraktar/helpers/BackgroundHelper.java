/*
 * Loads background bitmaps for the screens. The first call of either getBackgroundBitmap overload
 * picks one name at random from the backgrounds string array. That name is kept in static fields
 * for the rest of the process, so every later call uses the same background. The indexed overload
 * reads a derived fragment file from the app's private file storage, and the other overload reads
 * the named asset. getCityChooserBackground reads the asset named by a string resource; each load
 * returns null on failure, and recycle releases a bitmap obtained here.
 */
package kg.mobileapps.baraktar.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.tasks.BackgroundCreator;

import org.apache.commons.io.IOUtils;

public class BackgroundHelper {

    private static final String TAG = BackgroundHelper.class.getSimpleName();

    /**
     * Shared by both getBackgroundBitmap overloads; once it is false, currentSessionBackground is
     * never picked again.
     */
    private static boolean isFirstCall = true;
    private static String currentSessionBackground;

    public static Bitmap getBackgroundBitmap(Context context, int index) {
        if (isFirstCall) {
            String[] backgrounds = context.getResources().getStringArray(R.array.backgrounds);

            Random random = new Random();
            // An empty backgrounds array makes nextInt throw IllegalArgumentException here,
            // outside the try, so the exception reaches the caller.
            int randomPosition = random.nextInt(backgrounds.length);

            currentSessionBackground = backgrounds[randomPosition];
            isFirstCall = false;
        }

        Bitmap bitmap = null;

        // BackgroundCreator derives the file name from both the session background and the index.
        // That file must already exist in private storage for openFileInput to succeed.
        String backgroundFilename = BackgroundCreator.getBackgroundFragmentName(currentSessionBackground, index);

        FileInputStream in = null;
        try {
            in = context.openFileInput(backgroundFilename);

            // inScaled false keeps the stored pixel size and skips density scaling. Before
            // Honeycomb, RGB_565 uses 2 bytes per pixel, so a 480×800 image takes 960×800 = 768000
            // bytes, half the ARGB_8888 size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inDither = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            bitmap = BitmapFactory.decodeStream(in, null, options);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // The byte size passed on is row bytes times height, the same product that recycle
                // passes to trackAlloc.
                VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
            }
        } catch (Throwable e) {
            // Catching Throwable also covers decode failures and out-of-memory errors; bitmap then
            // stays null and is returned.
            Ln.e(TAG, "Can't open " + backgroundFilename, e);
        } finally {
            // closeQuietly accepts a null stream, so this also runs when opening failed.
            IOUtils.closeQuietly(in);
        }

        return bitmap;
    }

    public static Bitmap getBackgroundBitmap(Context context) {
        if (isFirstCall) {
            String[] backgrounds = context.getResources().getStringArray(R.array.backgrounds);

            Random random = new Random();
            int randomPosition = random.nextInt(backgrounds.length);

            currentSessionBackground = backgrounds[randomPosition];
            isFirstCall = false;
        }

        Bitmap bitmap = null;

        InputStream in = null;
        try {
            // Unlike the indexed overload, this reads the whole background directly from the APK
            // assets.
            AssetManager assetManager = context.getAssets();
            in = assetManager.open(currentSessionBackground);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inDither = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            bitmap = BitmapFactory.decodeStream(in, null, options);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
            }
        } catch (Throwable e) {
            Ln.e(TAG, "Can't open " + currentSessionBackground, e);
        } finally {
            IOUtils.closeQuietly(in);
        }

        return bitmap;
    }

    public static Bitmap getCityChooserBackground(Context context) {
        // Does not depend on the session pick: it always reads the asset named by the
        // city_background string.
        String currentCityChooserBackground = context.getString(R.string.city_background);
        Bitmap bitmap = null;

        InputStream in = null;
        try {
            AssetManager assetManager = context.getAssets();
            in = assetManager.open(currentCityChooserBackground);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inDither = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            bitmap = BitmapFactory.decodeStream(in, null, options);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
            }
        } catch (Throwable e) {
            Ln.e(TAG, "Can't open " + currentCityChooserBackground, e);
        } finally {
            IOUtils.closeQuietly(in);
        }

        return bitmap;
    }

    public static void recycle(Bitmap bitmap) {
        // A null bitmap, as returned after a failed load, is ignored.
        if (bitmap != null) {
            bitmap.recycle();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                VMRuntimeHack.trackAlloc(bitmap.getRowBytes() * bitmap.getHeight());
            }
        }
    }
}
