/*
 * Loads one tour's details and shows its description above a swipeable banner carousel, inside a
 * parent fragment that is told the tour was seen. onAttach takes the parent fragment as the
 * listener, onCreateView inflates the content and reads the tour id, and onActivityCreated hides
 * the content and submits the details request. On success the description is shown and one image
 * request is started per banner path. Each image listener raises a shared pending counter, and
 * when the last one finishes the collected bitmaps fill the flipper in index order. The bitmaps
 * stay in a map until onDestroy recycles them.
 */
package kg.mobileapps.baraktar.ui.tourism;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import kg.mobileapps.baraktar.FlipperSwipeDetector;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ArrayHelper;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.HashHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.VMRuntimeHack;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.TourDetails;
import kg.mobileapps.baraktar.spice.requests.BitmapRequest;
import kg.mobileapps.baraktar.spice.requests.TourDetailsRequest;
import kg.mobileapps.baraktar.ui.GalleryActivity;
import kg.mobileapps.baraktar.ui.SpiceProgressFragment;

public class TourDetailsFragment extends SpiceProgressFragment {
    private static final String TAG = TourDetailsFragment.class.getSimpleName();

    public static final String ARGS_TOUR_ID = "tour_id";

    private TextView descriptionTextView;
    private ViewFlipper viewFlipper;
    private View contentView;

    /**
     * Held after a successful load so the banner click handler can read the large banner urls; it
     * stays null until then and the click does nothing.
     */
    private TourDetails tourDetails;
    private long tourId;

    private TourDetailsFragmentListener listener;

    /**
     * Banner bitmaps keyed by their position in the banner path list; filled by
     * BitmapRequestListener, read by showBanners and recycled in onDestroy.
     */
    private Map<Integer, Bitmap> bitmapHashMap;
    // Number of banner downloads still in progress
    private int count;

    /**
     * The tour id travels in the arguments bundle, which Android restores when it re-creates the
     * fragment, so onCreateView can read it again.
     */
    public static TourDetailsFragment newInstance(long tourId) {
        TourDetailsFragment fragment = new TourDetailsFragment();
        Bundle args = new Bundle(1);
        args.putLong(ARGS_TOUR_ID, tourId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bitmapHashMap = new HashMap<Integer, Bitmap>();
        // Inflated without a parent and not returned here; the view returned is the superclass's,
        // and contentView is handed to setContentView in onActivityCreated.
        contentView = inflater.inflate(R.layout.fragment_tour_description, null);

        viewFlipper = (ViewFlipper) contentView.findViewById(R.id.banner);
        addGesturesToFlipper();

        descriptionTextView = (TextView) contentView.findViewById(R.id.description);
        tourId = getArguments().getLong(ARGS_TOUR_ID);
        // The listener is set in onAttach, which the fragment lifecycle runs before onCreateView.
        listener.onTourSeen(tourId);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void addGesturesToFlipper() {
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new FlipperSwipeDetector(viewFlipper));
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is inverted: a gesture it handles returns false, so the
                // flipper's own touch handling (including its click listener) still runs, while
                // events it ignores are consumed here.
                return !gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is the parent fragment, not the activity; a parent that does not
            // implement the interface fails the cast and is reported with a clearer message.
            listener = (TourDetailsFragmentListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment() + " must implement " + TourDetailsFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
// Specify content
        setContentShown(false);
        setContentView(contentView);

        final boolean isTablet = ConfigurationHelper.isTablet(getActivity());
        final AppLocale appLocale = ConfigurationHelper.getLocale(getSpicedActivity());

        // The cache key joins "tour", the locale's string form and the id, so each language is
        // cached separately and a cached result up to one day old is reused.
        getSpicedActivity().getNetworkSpiceManager().execute(new TourDetailsRequest(tourId, isTablet, appLocale), "tour" + appLocale + tourId, DurationInMillis.ONE_DAY, new TourDetailsListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each downloaded bitmap is recycled; before Honeycomb trackAlloc gets the same byte size
        // (row bytes times height, e.g. 1600 × 400 = 640000) that trackFree got when the bitmap
        // arrived.
        for (Bitmap bitmap : bitmapHashMap.values()) {
            bitmap.recycle();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                VMRuntimeHack.trackAlloc(bitmap.getRowBytes() * bitmap.getHeight());
            }
        }
    }

    public void showTourDetails(TourDetails tourDetails) {
        // The request can finish after the view is gone, so the text is only set while the view
        // exists.
        if (!isViewDestroyed && descriptionTextView != null) {
            descriptionTextView.setText(tourDetails.getTour().getDescription());
            // The switch is animated only when the fragment is resumed; otherwise the content
            // appears without animation.
            if (isResumed()) {
                setContentShown(true);
            } else {
                setContentShownNoAnimation(true);
            }
        }
    }

    /**
     * Index is the path's position in the list and travels with its listener, so banner order does
     * not depend on which download finishes first.
     */
    private void downloadBanners(List<String> bannerPaths) {
        Ln.d(TAG, "Bitmap downloading started");
        if (bannerPaths != null) {
            File cacheDir = getActivity().getCacheDir();
            int index = 0;
            for (String urlStr : bannerPaths) {

                // Each relative path is appended to a fixed host prefix; Locale.US keeps the
                // formatting independent of the device locale.
                String bannerUrl = String.format(Locale.US, "http://images.example%s", urlStr);
                // The md5 of the full url names the cache file and is also the image cache key,
                // kept for one week.
                String key = HashHelper.md5(bannerUrl);
                File cacheFile = new File(cacheDir, key);
                BitmapRequest bitmapRequest = new BitmapRequest(bannerUrl, null, cacheFile);
                // The listener's constructor raises count before execute runs, so the counter
                // already includes this download when any callback arrives.
                getSpicedActivity().getImageSpiceManager().execute(bitmapRequest, key, DurationInMillis.ONE_WEEK, new BitmapRequestListener(index, bannerUrl, cacheFile));
                index++;
            }
        }
    }

    private void showBanners(Map<Integer, Bitmap> bitmapHashMap) {
        if (!isViewDestroyed && viewFlipper != null) {
            viewFlipper.removeAllViews();
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewFlipper.setLayoutParams(imageViewLayoutParams);
            // Opens the gallery at the currently displayed child, but only when
            // ArrayHelper.sanitize leaves at least one url.
            viewFlipper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tourDetails != null) {
                        int position = viewFlipper.getDisplayedChild();
                        Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        final String[] urls = new String[tourDetails.getLargeBannerUrls().size()];
                        tourDetails.getLargeBannerUrls().toArray(urls);
                        final List<String> sanitized = ArrayHelper.sanitize(urls);
                        if (sanitized.size() > 0) {
                            intent.putExtra(GalleryActivity.EXTRA_URLS, urls);
                            intent.putExtra(GalleryActivity.EXTRA_POSITION, position);
                            startActivity(intent);
                        }
                    }
                }
            });
            // TreeSet orders the indices ascending, e.g. keys {2, 0, 1} become children 0, 1, 2 in
            // path order.
            SortedSet<Integer> indices = new TreeSet<Integer>(bitmapHashMap.keySet());
            for (Integer index : indices) {
                Bitmap bitmap = this.bitmapHashMap.get(index);
                RoundedImageView imageView = new RoundedImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(imageViewLayoutParams);

                // A 10 dp corner radius converted to pixels, e.g. 20 px at density 2.0.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                imageView.setCornerRadius((int) px);
                imageView.setRoundBackground(true);
                viewFlipper.addView(imageView);
            }
            // With a single banner there is nothing to flip to, so automatic flipping is stopped.
            if (viewFlipper.getChildCount() == 1) {
                viewFlipper.stopFlipping();
            }
        }
    }

    private class TourDetailsListener implements RequestListener<TourDetails> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "onRequestFailure", spiceException);
            if (!isViewDestroyed) {
                // On failure the error text replaces the progress indicator, unless the view is
                // already gone.
                setEmptyText(R.string.error_occured);
                setContentEmpty(true);
            }
        }

        @Override
        public void onRequestSuccess(TourDetails tourDetails) {
            Ln.d(TAG, "onRequestSuccess. " + tourDetails);
            // The details are stored first so the banner click handler can use them, then the text
            // is shown and the banner downloads start.
            if (tourDetails != null) {
                TourDetailsFragment.this.tourDetails = tourDetails;
                showTourDetails(tourDetails);
                downloadBanners(tourDetails.getBannerUrls());
            }
        }
    }

    public class BitmapRequestListener implements RequestListener<Bitmap> {
        private final int index;
        private final String url;
        private final File cacheFile;

        BitmapRequestListener(int index, String url, File cacheFile) {
            this.index = index;
            this.url = url;
            this.cacheFile = cacheFile;
            // Counts this download as pending; paired with exactly one decrement in whichever
            // callback runs.
            count++;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The temporary cache file is removed on both outcomes; a bitmap lives only in
            // bitmapHashMap.
            cacheFile.delete();
            count--;
            checkCount();
        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            Ln.d(TAG, "BitmapRequestListener: onRequestSuccess");
            if (bitmap != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    // Before Honeycomb the bitmap's size is reported to VMRuntimeHack on arrival,
                    // matched by trackAlloc in onDestroy.
                    VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
                }
                Ln.d(TAG, "bitmap != null");
                bitmapHashMap.put(index, bitmap);
                Ln.d(TAG, "Bitmap " + url + " downloaded");
            }
            cacheFile.delete();
            // Failures also decrement, so the carousel appears once every download has settled,
            // e.g. three paths with one failure reach zero with two bitmaps in the map.
            count--;
            checkCount();
        }

        // Shows the banners once every download has finished
        void checkCount() {
            if (count == 0) {
                showBanners(bitmapHashMap);
            }
        }
    }

    /**
     * Implemented by the parent fragment; onTourSeen is called once per onCreateView with the tour
     * id.
     */
    public interface TourDetailsFragmentListener {
        void onTourSeen(long tourId);
    }
}
