/*
 * Cuts one asset image into window-sized JPEG files in app-private storage. createScaledImages
 * reads the image bounds, decodes it with a sample size, and scales it to cover a target three
 * windows wide and one window high. It then passes the bitmap to
 * removeOffscreenPartsAndSaveFragments, which crops the centred area into three side-by-side
 * fragments and also saves a mirrored copy of the last one. Files are named by
 * getBackgroundFragmentName. Below HONEYCOMB, each bitmap created or recycled is reported to
 * VMRuntimeHack with its byte size.
 */
package kg.mobileapps.baraktar.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.VMRuntimeHack;
import kg.mobileapps.baraktar.model.Dimensions;

import org.apache.commons.io.FilenameUtils;

/**
 * Class for creating background fragments from asset images.
 */
public class BackgroundCreator {
	private static final String TAG = BackgroundCreator.class.getSimpleName();

	private final Context context;
	/**
	 * Size of one fragment; each saved file is exactly this wide and high.
	 */
	private final Dimensions applicationWindowSize;
	/**
	 * Scaling target of three window widths side by side at one window height; for example, a
	 * 480x800 window gives 1440x800.
	 */
	private final Dimensions applicationTripleWindowsSize;

	/**
	 * Creates background from image.
	 * 
	 * @param context
	 *            Parent {@link Context}.
	 * @param applicationWindowDimensions
	 *            Required size of the application window.
	 */
	public BackgroundCreator(Context context, Dimensions applicationWindowDimensions) {
		this.context = context;
		applicationWindowSize = applicationWindowDimensions;
		applicationTripleWindowsSize = new Dimensions(applicationWindowDimensions.getWidth() * 3,
				applicationWindowDimensions.getHeight());
	}

	/**
	 * Base name without folder or extension, plus the index; for example, "bg/forest.jpg" and 2
	 * give "forest_2".
	 */
	public static String getBackgroundFragmentName(String assetName, int fragmentIndex) {
		return FilenameUtils.getBaseName(assetName) + "_" + fragmentIndex;
	}

	/**
	 * Divides image in several fragments with dimensions corresponding to the
	 * current window size and saves them as private files.
	 * 
	 * @param assetName
	 *            Image asset name.
	 * @return True if all images were successful created, false otherwise.
	 * @throws IOException
	 *             {@link FileNotFoundException} - if asset file not found.
	 */
	public boolean createScaledImages(String assetName) throws IOException {
		boolean result = false;

		// The same stream is read twice, first for bounds and then for pixels, so it is reset in
		// between and closed only after the decode loop.
		InputStream istr = context.getAssets().open(assetName);
		Dimensions originalSize = getImageDimensions(istr);
		istr.reset();

		int scaledWidth, scaledHeight;
		// Compares aspect ratios by cross-multiplying, then fits the side that makes the image
		// cover the target in both directions. For 2000x1000 into 1440x800, 2000*800 = 1,600,000
		// is more than 1440*1000 = 1,440,000, so the height is fitted: rate 0.8, result 1600x800.
		if (originalSize.getWidth() * applicationTripleWindowsSize.getHeight() > applicationTripleWindowsSize
				.getWidth()
				* originalSize.getHeight()) {
			// change height
			float scaleRate = (float) applicationTripleWindowsSize.getHeight() / originalSize.getHeight();

			scaledWidth = Math.round(originalSize.getWidth() * scaleRate);
			scaledHeight = applicationTripleWindowsSize.getHeight();
		} else {
			// change width
			float scaleRate = (float) applicationTripleWindowsSize.getWidth() / originalSize.getWidth();

			scaledWidth = applicationTripleWindowsSize.getWidth();
			scaledHeight = Math.round(originalSize.getHeight() * scaleRate);
		}

		Ln.d(TAG, "scaledWidth = " + scaledWidth + ", scaledHeight = " + scaledHeight);
		Options opts = new Options();

		// Calculate inSampleSize
		opts.inSampleSize = calculateInSampleSize(originalSize, applicationTripleWindowsSize);
		// Turns off density scaling, so the decoded size depends only on inSampleSize.
		opts.inScaled = false;

		Bitmap src = null;
		Ln.d(TAG, "inSampleSize = " + opts.inSampleSize);
		// Up to three decode attempts; each OutOfMemoryError rewinds the stream and raises
		// inSampleSize by one. If all three fail, src stays null and false is returned.
		for (int i = 0; i < 3; ++i) {
			try {
				src = BitmapFactory.decodeStream(istr, null, opts);
				trackFree(src);
				break;
			} catch (OutOfMemoryError e) {
				Ln.e(TAG, "OutOfMemoryError", e);
				// retry with a lower decoding resolution, from the start of the image
				istr.reset();
				opts.inSampleSize++;
				Ln.d(TAG, "inSampleSize = " + opts.inSampleSize);
			}
		}
		istr.close();
		if (src != null) {
			Bitmap bitmap = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
			trackFree(bitmap);
			// createScaledBitmap can return the source itself when the size already matches;
			// recycling it then would destroy the bitmap about to be cut.
			if (src != bitmap) {
				src.recycle();
				trackAlloc(src);
			}
			if (bitmap != null) {
				Ln.d(TAG, "Bitmap scaled successfully");
				result = removeOffscreenPartsAndSaveFragments(bitmap, assetName);
				bitmap.recycle();
				trackAlloc(bitmap);
			}
		} else {
			Ln.d(TAG, "Bitmap was not decoded");
		}

		return result;
	}

	private void trackFree(Bitmap src) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			VMRuntimeHack.trackFree(src.getRowBytes() * src.getHeight());
		}
	}

	private boolean removeOffscreenPartsAndSaveFragments(Bitmap bitmap, String fileName) throws IOException {
		// The scaled bitmap covers the triple window, so both offsets are zero or more and centre
		// the crop. For 1600x800 the left offset is 80, so fragments start at x 80, 560 and 1040.
		int leftOffset = (bitmap.getWidth() - applicationTripleWindowsSize.getWidth()) / 2;
		int topOffset = (bitmap.getHeight() - applicationTripleWindowsSize.getHeight()) / 2;
		for (int i = 0; i < 3; ++i) {
			Bitmap fragment = Bitmap.createBitmap(bitmap, applicationWindowSize.getWidth() * i + leftOffset, topOffset,
					applicationWindowSize.getWidth(), applicationWindowSize.getHeight());
			trackFree(fragment);
			if (fragment != null) {
				// MODE_PRIVATE replaces any earlier file with the same name.
				FileOutputStream fos = context.openFileOutput(getBackgroundFragmentName(fileName, i), Context.MODE_PRIVATE);
				fragment.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();

				// The last fragment is also mirrored horizontally and saved as index 3, so four
				// files are written per asset.
				if (i == 2) {
					Matrix matrix = new Matrix();
					// horizontal flip
					matrix.preScale(-1f, 1f);
					Bitmap flippedFragment = Bitmap.createBitmap(fragment, 0, 0, fragment.getWidth(), fragment.getHeight(),
							matrix, false);
					trackFree(flippedFragment);

					fos = context.openFileOutput(getBackgroundFragmentName(fileName, 3), Context.MODE_PRIVATE);
					flippedFragment.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.close();

					flippedFragment.recycle();
					trackAlloc(flippedFragment);
				}

				fragment.recycle();
				trackAlloc(fragment);
				Ln.d(TAG, "Fragment " + i + " decoded successfully");
			} else {
				Ln.e(TAG, "Fragment can't be decoded");
				return false;
			}
		}

		return true;
	}

	private void trackAlloc(Bitmap src) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			VMRuntimeHack.trackAlloc(src.getRowBytes() * src.getHeight());
		}
	}

	private static Dimensions getImageDimensions(InputStream istr) throws IOException {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(istr, null, opts);

		int realWidth = opts.outWidth;
		int realHeight = opts.outHeight;

		return new Dimensions(realWidth, realHeight);
	}

	/**
	 * Calculates the sample size for decoding the image close to the
	 * requested size.
	 * 
	 * @param realSize
	 *            - real image size.
	 * @param requestedSize
	 *            - requested size.
	 */
	public static int calculateInSampleSize(Dimensions realSize, Dimensions requestedSize) {
		// Takes the smaller of the rounded height and width ratios. For 4000x2000 against
		// 1440x800, both round to 3, so the result is 3. An image no larger than the request keeps
		// 1.
		final int realHeight = realSize.getHeight();
		final int realWidth = realSize.getWidth();

		int inSampleSize = 1;

		if (realHeight > requestedSize.getHeight() || realWidth > requestedSize.getWidth()) {
			final int heightRatio = Math.round((float) realHeight / (float) requestedSize.getHeight());
			final int widthRatio = Math.round((float) realWidth / (float) requestedSize.getWidth());
			inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
}
