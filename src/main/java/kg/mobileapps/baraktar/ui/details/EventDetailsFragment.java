/*
 * Loads one event by id and shows its date, description and a swipeable strip of banner images.
 * The id travels through the fragment arguments; onCreateView reads it and tells the parent
 * fragment the event was seen, and onActivityCreated hides the content and starts a cached details
 * request. When the details arrive, EventDetailsListener fills the text views and starts one
 * bitmap request per banner. Each BitmapRequestListener shares the count field and the bitmap map:
 * it adds one to count when built and takes one away when its request ends. When count returns to
 * zero, showBanners fills the flipper, and onDestroy recycles every bitmap held.
 */
package kg.mobileapps.baraktar.ui.details;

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
import kg.mobileapps.baraktar.helpers.DateTimeFormatterHelper;
import kg.mobileapps.baraktar.helpers.HashHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.VMRuntimeHack;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.EventDetails;
import kg.mobileapps.baraktar.spice.requests.BitmapRequest;
import kg.mobileapps.baraktar.spice.requests.EventDetailsRequest;
import kg.mobileapps.baraktar.ui.GalleryActivity;
import kg.mobileapps.baraktar.ui.SpiceProgressFragment;

/**
 * Relies on SpiceProgressFragment for the progress and empty states, the isViewDestroyed flag and
 * the activity's spice managers.
 */
public class EventDetailsFragment extends SpiceProgressFragment {

    public static final String ARGS_EVENT_ID = "eventId";

    private static final String TAG = EventDetailsFragment.class.getSimpleName();

    /**
     * Holds the parent fragment, cast in onAttach, which runs before onCreateView uses it.
     */
    private EventDetailsFragmentListener listener;

    private View contentView;

    private TextView dateTextView;

    private TextView descriptionTextView;

    private ViewFlipper viewFlipper;

    /**
     * Keyed by the banner's position in the URL list and holding only banners that downloaded; a
     * new map is made on each view creation.
     */
    private Map<Integer, Bitmap> bitmapHashMap;

    /**
     * Kept so the flipper's click handler can read the large banner URLs after the request has
     * finished.
     */
    private EventDetails eventDetails;

    private long eventId;

    /**
     * Number of banner requests still outstanding.
     */
    private int count;

    public static EventDetailsFragment newInstance(long eventId) {
        EventDetailsFragment f = new EventDetailsFragment();
        Bundle args = new Bundle(1);
        args.putLong(ARGS_EVENT_ID, eventId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bitmapHashMap = new HashMap<>();
        // Kept unattached here and handed to setContentView in onActivityCreated; the view
        // returned below is the superclass's progress container.
        contentView = inflater.inflate(R.layout.fragment_event_description, null);
        viewFlipper = (ViewFlipper) contentView.findViewById(R.id.banner);
        addGesturesToFlipper();
        dateTextView = (TextView) contentView.findViewById(R.id.datetime);
        descriptionTextView = (TextView) contentView.findViewById(R.id.description);
        eventId = getArguments().getLong(ARGS_EVENT_ID);
        listener.onEventSeen(eventId);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void addGesturesToFlipper() {
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new FlipperSwipeDetector(viewFlipper));
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Events the detector reports as handled go on to the flipper's own handling, so
                // returning false there; all other events are consumed here.
                return !gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A parent fragment that does not implement the interface causes the exception to be
            // rethrown with a readable message.
            listener = (EventDetailsFragmentListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment() + " must implement " + EventDetailsFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress indicator stays up until the details arrive or the request fails.
        setContentShown(false);
        setContentView(contentView);
        boolean isTablet = ConfigurationHelper.isTablet(getActivity());
        // The cache key joins the locale and the id, so each language keeps its own copy for a
        // day.
        AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
        // cached for one day
        getSpicedActivity().getNetworkSpiceManager().execute(new EventDetailsRequest(eventId, isTablet, locale), "event" + locale + eventId, DurationInMillis.ONE_DAY, new EventDetailsListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bitmaps that arrived before Honeycomb were reported with trackFree, so the same byte
        // count goes back through trackAlloc; for example, 400 rows of 1600 bytes gives 640000.
        for (Bitmap bitmap : bitmapHashMap.values()) {
            bitmap.recycle();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                VMRuntimeHack.trackAlloc(bitmap.getRowBytes() * bitmap.getHeight());
            }
        }
    }

    public void showEventDetails(EventDetails eventDetails) {
        // Request callbacks can arrive after the view is gone, so nothing is touched then.
        if (isViewDestroyed) {
            return;
        }
        if (descriptionTextView != null && dateTextView != null) {
            descriptionTextView.setText(eventDetails.getEvent().getDescription());
            dateTextView.setText(DateTimeFormatterHelper.getFormattedDateTimeString(eventDetails.getEvent().getDateTime()));
            // Fades the content in only when the fragment is on screen; otherwise it switches
            // without animation.
            if (isResumed())
                setContentShown(true);
            else
                setContentShownNoAnimation(true);
        }
    }

    private void downloadBanners(List<String> bannerUrls) {
        Ln.d(TAG, "Bitmap downloading started");
        // With no URLs, no request starts, count stays at zero and showBanners is never called.
        if (bannerUrls == null)
            return;
        File outputDir = getActivity().getCacheDir();
        int index = 0;
        for (String bannerUrl : bannerUrls) {
            // Banner URLs are paths, appended to the image host.
            String imageUrl = String.format(Locale.US, "http://images.example%s", bannerUrl);
            // The hash of the full URL names both the cache file and the spice cache key, so the
            // same image always maps to the same entry.
            String hashedUrl = HashHelper.md5(imageUrl);
            File cacheFile = new File(outputDir, hashedUrl);
            BitmapRequest bitmapRequest = new BitmapRequest(imageUrl, null, cacheFile);
            // cached for one week
            getSpicedActivity().getImageSpiceManager().execute(bitmapRequest, hashedUrl, DurationInMillis.ONE_WEEK, new BitmapRequestListener(index, imageUrl, cacheFile));
            // The index follows the list position, so a failed download leaves a gap in the keys
            // (for example 0 and 2) rather than shifting the others.
            index++;
        }
    }

    private void showBanners(Map<Integer, Bitmap> bitmapHashMap) {
        if (isViewDestroyed) {
            return;
        }
        if (viewFlipper == null) {
            return;
        }
        // Removes any children first so that repeated calls do not pile up images.
        viewFlipper.removeAllViews();
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewFlipper.setLayoutParams(lp);

        viewFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventDetails != null) {
                    int index = viewFlipper.getDisplayedChild();
                    Intent showGalleryIntent = new Intent(getActivity(), GalleryActivity.class);
                    String[] largeBannerUrls = new String[eventDetails.getLargeBannerUrls().size()];
                    eventDetails.getLargeBannerUrls().toArray(largeBannerUrls);
                    List<String> sanitized = ArrayHelper.sanitize(largeBannerUrls);
                    // The gallery opens only when sanitize leaves at least one URL, starting at
                    // the banner on screen.
                    if (sanitized.size() > 0) {
                        showGalleryIntent.putExtra(GalleryActivity.EXTRA_URLS, largeBannerUrls);
                        showGalleryIntent.putExtra(GalleryActivity.EXTRA_POSITION, index);
                        startActivity(showGalleryIntent);
                    }
                }
            }
        });

        // HashMap iteration has no order, so the keys are sorted to keep the banners in list
        // order.
        SortedSet<Integer> keys = new TreeSet<Integer>(bitmapHashMap.keySet());
        for (Integer index : keys) {
            Bitmap bitmap = this.bitmapHashMap.get(index);
            RoundedImageView imageView = new RoundedImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(lp);
            // Converts 10dp to pixels; at density 2.0 the corner radius becomes 20px.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            imageView.setCornerRadius((int) px);
            imageView.setRoundBackground(true);
            viewFlipper.addView(imageView);
        }

        // One image has nothing to flip to, so automatic flipping stops.
        if (viewFlipper.getChildCount() == 1) {
            viewFlipper.stopFlipping();
        }
    }

    public interface EventDetailsFragmentListener {
        void onEventSeen(long eventId);
    }

    //////////////////////////////////////
    /////// RoboSpice Listeners //////////
    //////////////////////////////////////

    public class EventDetailsListener implements RequestListener<EventDetails> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "onRequestFailure", spiceException);
            if (isViewDestroyed) {
                return;
            }
            // A failure replaces the progress with the error text in the empty state.
            setEmptyText(R.string.error_occured);
            setContentEmpty(true);
        }

        @Override
        public void onRequestSuccess(EventDetails eventDetails) {
            Ln.d(TAG, "onRequestSuccess. " + eventDetails);
            // A null result leaves the progress indicator showing.
            if (eventDetails != null) {
                EventDetailsFragment.this.eventDetails = eventDetails;
                showEventDetails(eventDetails);
                downloadBanners(eventDetails.getBannerUrls());
            }
        }
    }

    public class BitmapRequestListener implements RequestListener<Bitmap> {

        private final int index;

        private final String url;

        private final File cacheFile;

        /**
         * The count goes up in the constructor, which runs before execute is called.
         */
        BitmapRequestListener(int index, String url, File cacheFile) {
            this.index = index;
            this.url = url;
            this.cacheFile = cacheFile;
            count++;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The cache file is deleted whatever the outcome; the decoded bitmap lives only in the
            // map.
            cacheFile.delete();
            count--;
            checkCount();
        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            Ln.d(TAG, "BitmapRequestListener: onRequestSuccess");
            if (bitmap != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    // Before Honeycomb, bitmap memory is reported to VMRuntimeHack as freed, with
                    // the size as row bytes times height.
                    VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
                }
                Ln.d(TAG, "bitmap != null");
                bitmapHashMap.put(index, bitmap);
                Ln.d(TAG, "Bitmap " + url + " downloaded");
            }
            cacheFile.delete();
            count--;
            checkCount();
        }

        void checkCount() {
            // Fires when the last outstanding request ends, whether it succeeded or failed; with
            // three banners the count goes from 3 to 0 and the flipper is built once.
            if (count == 0) {
                showBanners(bitmapHashMap);
            }
        }
    }
}
