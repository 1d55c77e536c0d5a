/*
 * Loads the details of one tourism type, shows its description text, then downloads its banner
 * images and shows them in a flipper. The id arrives through the fragment arguments.
 * onActivityCreated starts the details request, and its success listener notifies the parent
 * fragment, stores the details, fills the text and starts one bitmap request per banner URL. The
 * bitmap listeners share the count field and bitmapHashMap: count rises when a listener is built
 * and falls when its request ends, and when it returns to zero the collected bitmaps are placed in
 * the flipper in index order. Bitmaps held in the map are recycled in onDestroy.
 */
package kg.mobileapps.baraktar.ui.tourism;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.makeramen.rounded.RoundedImageView;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ArrayHelper;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.HashHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.helpers.VMRuntimeHack;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.TourismTypeDetails;
import kg.mobileapps.baraktar.spice.requests.BitmapRequest;
import kg.mobileapps.baraktar.spice.requests.TourismTypeDetailsRequest;
import kg.mobileapps.baraktar.ui.GalleryActivity;
import kg.mobileapps.baraktar.ui.SpiceProgressFragment;

public class TourismTypeDescriptionFragment extends SpiceProgressFragment {

	/**
	 * Argument key for the tourism type id, written by newInstance and read in onCreateView.
	 */
	public static final String ARGS_TOURISM_TYPE_ID = "tourism_type_id";

	private static final String TAG = TourismTypeDescriptionFragment.class
			.getSimpleName();

	/**
	 * Inflated content layout, kept here because it is attached only in onActivityCreated, after
	 * the parent class's view exists.
	 */
	private View contentView;
	/**
	 * Parent fragment that is told about loaded details; it is null when there is no parent
	 * fragment, since a null reference casts without error.
	 */
	private OnGetTourismDescriptionListener listener;
	/**
	 * Last loaded details, read by the banner click listener to build the gallery URL list; null
	 * until the details request succeeds.
	 */
	private TourismTypeDetails details;
	private long tourismTypeId;
	private ViewFlipper viewFlipper;
	private TextView descriptionTextView;
	/**
	 * Number of banner requests still pending: each BitmapRequestListener raises it when built and
	 * lowers it when its request ends.
	 */
	private int count;
	/**
	 * Downloaded banners keyed by their position in the banner URL list; a failed download leaves
	 * a gap in the keys.
	 */
	private HashMap<Integer, Bitmap> bitmapHashMap;

	public static TourismTypeDescriptionFragment newInstance(
			long tourismTypeId) {
		// Stores the id in the arguments so it survives fragment recreation.
		Bundle args = new Bundle(1);
		args.putLong(ARGS_TOURISM_TYPE_ID, tourismTypeId);
		Ln.d(TAG, "newInstance: tourismTypeId = " + tourismTypeId);
		TourismTypeDescriptionFragment fragment = new TourismTypeDescriptionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Ln.d(TAG, "onCreateView");
		bitmapHashMap = new HashMap<Integer, Bitmap>();
		// Inflated without a parent, because the returned view is the parent class's and this
		// layout is set into it later by setContentView.
		contentView = inflater.inflate(R.layout.fragment_institution_description,
				null);
		viewFlipper = (ViewFlipper) contentView.findViewById(R.id.banner);
		descriptionTextView = (TextView) contentView
				.findViewById(R.id.description);
		tourismTypeId = getArguments().getLong(ARGS_TOURISM_TYPE_ID);
		Ln.d(TAG, "onCreateView: tourismTypeId = " + tourismTypeId);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Ln.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// Keeps the content hidden behind the progress state until the details arrive.
		setContentShown(false);
		setContentView(contentView);
		final boolean isTablet = ConfigurationHelper.isTablet(getActivity());
		final String appId = PreferenceHelper.getAppId();
		AppLocale locale = ConfigurationHelper
				.getLocale(getSpicedActivity());
		// Cache key includes locale, id and app id so each combination is cached separately;
		// results up to one day old are reused.
		getSpicedActivity().getNetworkSpiceManager().execute(
				new TourismTypeDetailsRequest(tourismTypeId, isTablet, appId, locale),
				"tourism" + locale + tourismTypeId + appId, DurationInMillis.ONE_DAY,
				new TourismTypeDetailsRequestListener());
	}

	@Override
	public void onStart() {
		super.onStart();
		Ln.d(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Ln.d(TAG, "onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles every bitmap collected by the listeners. On pre-Honeycomb devices it also
		// reports each bitmap's size to VMRuntimeHack.trackAlloc as rowBytes times height, e.g.
		// 2048 × 300 = 614400 bytes, the same size given to trackFree when the bitmap arrived.
		for (Bitmap bitmap : bitmapHashMap.values()) {
			bitmap.recycle();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				VMRuntimeHack.trackAlloc(bitmap.getRowBytes() * bitmap.getHeight());
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A null parent fragment casts without error and leaves listener null; a parent of
			// another type is rethrown with a message naming the required interface.
			listener = (OnGetTourismDescriptionListener) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getParentFragment() + " must implement " + OnGetTourismDescriptionListener.class.getSimpleName());
		}
	}

	public void showTourismTypeDetails(TourismTypeDetails tourismTypeDetails) {
		// Request callbacks may arrive after the view is gone, and this check keeps them from
		// touching its widgets.
		if (isViewDestroyed) {
			return;
		}
		Ln.d(TAG, "showTourismTypeDetails");
		if (descriptionTextView != null) {
			String description = tourismTypeDetails.getDescription();
			descriptionTextView.setText(description);
			// Animates the switch from progress to content only while resumed; otherwise the
			// content is shown at once.
			if (isResumed()) {
				setContentShown(true);
			} else {
				setContentShownNoAnimation(true);
			}
		}
	}

	public void showBanners(HashMap<Integer, Bitmap> bitmapHashMap) {
		if (isViewDestroyed) {
			return;
		}
		Ln.d(TAG, "showBanners");
		Context context = getActivity();
		if (viewFlipper == null || context == null) {
			return;
		}

		// Clears banners left from an earlier call before adding the current set.
		viewFlipper.removeAllViews();
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		viewFlipper.setLayoutParams(lp);
		viewFlipper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks that come before the details have loaded do nothing.
				if (details == null) {
					return;
				}
				// The index of the displayed child is passed to the gallery as its starting
				// position.
				int index = viewFlipper.getDisplayedChild();
				Intent showGalleryIntent = new Intent(getActivity(),
						GalleryActivity.class);
				final String[] largeBannerUrls = new String[details
						.getLargeBannerUrls().size()];
				details.getLargeBannerUrls().toArray(largeBannerUrls);
				final List<String> sanitized = ArrayHelper
						.sanitize(largeBannerUrls);
				// Opens the gallery only when sanitize leaves at least one URL.
				if (sanitized.size() > 0) {
					showGalleryIntent.putExtra(GalleryActivity.EXTRA_URLS,
							largeBannerUrls);
					showGalleryIntent.putExtra(GalleryActivity.EXTRA_POSITION,
							index);
					startActivity(showGalleryIntent);
				}
			}
		});
		// Downloads finish in any order, so the keys are sorted to add banners in URL-list order;
		// keys {2, 0} are added as 0, then 2.
		SortedSet<Integer> keys = new TreeSet<Integer>(bitmapHashMap.keySet());
		for (Integer index : keys) {
			Bitmap bitmap = bitmapHashMap.get(index);
			RoundedImageView imageView = new RoundedImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageBitmap(bitmap);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(lp);
			// Converts 10 dp to pixels for the corner radius, e.g. 20 px at density 2.0; the int
			// cast drops any fraction.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			imageView.setCornerRadius((int) px);
			imageView.setRoundBackground(true);
			viewFlipper.addView(imageView);
		}
		// With a single banner, flipping is stopped.
		if (viewFlipper.getChildCount() == 1) {
			viewFlipper.stopFlipping();
		}
	}
	
	private void downloadBanners(TourismTypeDetails tourismTypeDetails) {
		Ln.d(TAG, "Banners downloading started");
		if (tourismTypeDetails == null) {
			return;
		}

		List<String> bannerUrls = tourismTypeDetails.getBannerUrls();
		Context context = getActivity();
		if (context == null) {
			return;
		}

		File outputDir = context.getCacheDir();
		int index = 0;
		// The index counts URLs in list order and becomes the bitmap's key in bitmapHashMap. With
		// an empty list no listener is created, count stays at zero and showBanners is never
		// called.
		for (String bannerUrl : bannerUrls) {
			// Each stored banner path is appended to a fixed host prefix to form the request URL.
			bannerUrl = String.format(Locale.US, "http://banners.example%s", bannerUrl);
			// The MD5 of the full URL names the file in the app cache directory and also serves as
			// the request cache key; results up to one week old are reused.
			final String hashedUrl = HashHelper.md5(bannerUrl);
			File cacheFile = new File(outputDir, hashedUrl);
			BitmapRequest bitmapRequest = new BitmapRequest(bannerUrl, null, cacheFile);
			getSpicedActivity().getImageSpiceManager().execute(
					bitmapRequest, hashedUrl, DateUtils.WEEK_IN_MILLIS,
					new BitmapRequestListener(index, bannerUrl, cacheFile));
			index++;
		}
	}

	public interface OnGetTourismDescriptionListener {

		public void onGotDetails(TourismTypeDetails details);
	}

	public class BitmapRequestListener implements
			RequestListener<Bitmap> {
		private final String url;
		private final int index;
		private final File cacheFile;

		BitmapRequestListener(int index, String url,
				File cacheFile) {
			this.index = index;
			this.url = url;
			this.cacheFile = cacheFile;
			// The request is counted here, at construction, which is before it is executed.
			count++;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Ln.e(TAG, "BitmapRequestListener: onRequestFailure");
			// Deletes the temporary file and counts the request as finished without storing a
			// bitmap, so a failure still lets the remaining banners be shown.
			cacheFile.delete();
			count--;
			checkCount();
		}

		@Override
		public void onRequestSuccess(Bitmap bitmap) {
			Ln.d(TAG, "BitmapRequestListener: onRequestSuccess");
			if (bitmap != null) {
				// On pre-Honeycomb devices this reports the bitmap's byte size to
				// VMRuntimeHack.trackFree; onDestroy reports the same size to trackAlloc when it
				// recycles the bitmap.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
				}
				Ln.d(TAG, "bitmap != null");
				bitmapHashMap.put(index, bitmap);
				Ln.d(TAG, "Bitmap " + url + " downloaded");
			}
			// A null bitmap adds no map entry, but its request still counts as finished.
			cacheFile.delete();
			count--;
			checkCount();
		}

		void checkCount() {
			// Only the completion that brings count to zero shows the banners; with three URLs,
			// the third completion takes it from 1 to 0.
			if (count == 0) {
				showBanners(bitmapHashMap);
			}
		}
	}

	public class TourismTypeDetailsRequestListener
			implements RequestListener<TourismTypeDetails> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Ln.e(TAG, "TourismTypeDetailsRequestListener: onRequestFailure",
					spiceException);
			if (isViewDestroyed) {
				return;
			}
			// Replaces the progress view with an error message in the empty state.
			setEmptyText(R.string.error_occured);
			setContentEmpty(true);
		}

		@Override
		public void onRequestSuccess(TourismTypeDetails tourismTypeDetails) {
			Ln.d(TAG, "TourismTypeDetailsRequestListener: onRequestSuccess");
			// A null result leaves the progress view showing.
			if (tourismTypeDetails == null) {
				return;
			}
			Ln.d(TAG, "tourismTypeDetails != null");
			if (listener != null) {
				listener.onGotDetails(tourismTypeDetails);
			}
			// Stored so the flipper's click listener can reach the large banner URLs.
			details = tourismTypeDetails;
			showTourismTypeDetails(tourismTypeDetails);
			downloadBanners(tourismTypeDetails);
		}
	}
}
