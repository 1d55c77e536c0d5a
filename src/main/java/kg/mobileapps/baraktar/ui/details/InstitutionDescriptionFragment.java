/*
 * Loads one institution's details through the network spice manager and renders them as
 * description text, an optional branded image and a flipping row of banner images. The work
 * follows the fragment lifecycle: onCreateView inflates the layout and reads the id, and
 * onActivityCreated starts the details request. The request listener passes the result to the
 * parent fragment, stores it, and calls showInstitutionDetails, which may start image requests on
 * the image spice manager. Each image lands in a cache file named by the MD5 of its URL, is
 * decoded, and is kept in bitmapHashMap until onDestroy recycles it. Banners appear only after the
 * shared count of pending banner requests falls to zero.
 */
package kg.mobileapps.baraktar.ui.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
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
import kg.mobileapps.baraktar.model.InstitutionDetails;
import kg.mobileapps.baraktar.model.WebLink;
import kg.mobileapps.baraktar.spice.requests.BitmapRequest;
import kg.mobileapps.baraktar.spice.requests.InstitutionDetailsRequest;
import kg.mobileapps.baraktar.ui.GalleryActivity;
import kg.mobileapps.baraktar.ui.SpiceProgressFragment;

public class InstitutionDescriptionFragment extends SpiceProgressFragment {

    public static final String ARGS_INSTITUTION_ID = "institutionId";

    private static final String TAG = InstitutionDescriptionFragment.class.getSimpleName();
    /**
     * Map key for the branded image. Banner keys start at 0, so -1 cannot collide with them, and
     * showBanners skips this key.
     */
    private static final Integer BRANDED_IMAGE = -1;

    private long institutionId;
    /**
     * Holds every decoded image, banners under their list index and the branded one under
     * BRANDED_IMAGE, so onDestroy can recycle them all.
     */
    private HashMap<Integer, Bitmap> bitmapHashMap;

    private InstitutionDetails institutionDetails;
    private TextView descriptionTextView;
    private ViewFlipper viewFlipper;
    private ImageView brandedImageView;
    private View contentView;
    private View separator;

    /**
     * The parent fragment must implement this; onAttach casts getParentFragment() to it.
     */
    public interface OnGetInstitutionDescriptionListener {
        void onGotDetails(InstitutionDetails institutionDetails);
    }

    private OnGetInstitutionDescriptionListener listener;

    /**
     * The id goes into the arguments bundle, which the fragment keeps across recreation, and
     * onCreateView reads it back.
     */
    public static InstitutionDescriptionFragment newInstance(long id) {
        Bundle args = new Bundle(1);
        args.putLong(ARGS_INSTITUTION_ID, id);
        Ln.d(TAG, "newInstance: id = " + id);
        InstitutionDescriptionFragment institutionDescriptionFragment = new InstitutionDescriptionFragment();
        institutionDescriptionFragment.setArguments(args);
        return institutionDescriptionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Ln.d(TAG, "onCreateView");
        logAvailableMemory();
        bitmapHashMap = new HashMap<Integer, Bitmap>();
        // Inflated with no parent and not returned here; the superclass builds the returned view,
        // and contentView is installed later through setContentView in onActivityCreated.
        contentView = inflater.inflate(R.layout.fragment_institution_description, null);
        separator = contentView.findViewById(R.id.separator);
        viewFlipper = (ViewFlipper) contentView.findViewById(R.id.banner);
        descriptionTextView = (TextView) contentView.findViewById(R.id.description);
        brandedImageView = (ImageView) contentView.findViewById(R.id.branded_image);
        // Assumes the arguments were set, as newInstance does; getArguments() returns null
        // otherwise and this line throws.
        institutionId = getArguments().getLong(ARGS_INSTITUTION_ID);
        Ln.d(TAG, "onCreateView: id = " + institutionId);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void logAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Activity.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Divides bytes by 1,048,576 (one MiB); for example an availMem of 524,288,000 logs 500
        // MBs.
        long availableMBs = mi.availMem / 0x100000L;
        Ln.d(TAG, "available memory = " + availableMBs + " MBs");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Ln.d(TAG, "onActivityCreated");
        logAvailableMemory();
        super.onActivityCreated(savedInstanceState);
        // Hides the content until the request listener either shows the details or shows the error
        // text.
        setContentShown(false);
        setContentView(contentView);
        boolean isTablet = ConfigurationHelper.isTablet(getActivity());
        String appId = PreferenceHelper.getAppId();
        AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
        // Cache key joins locale, id and app id so each combination gets its own cached copy for
        // one day.
        getSpicedActivity().getNetworkSpiceManager().execute(
                new InstitutionDetailsRequest(institutionId, isTablet, appId, locale),
                "place" + locale + institutionId + appId, DurationInMillis.ONE_DAY, new InstitutionDetailsRequestListener());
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

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        Ln.d(TAG, InstitutionDescriptionFragment.class.getSimpleName() + " onDestroy");
        logAvailableMemory();

        // Recycles every stored bitmap. On releases before Honeycomb it also calls
        // VMRuntimeHack.trackAlloc with the bitmap's byte size, which pairs with the trackFree
        // call made when the bitmap arrived.
        for (Bitmap bitmap : bitmapHashMap.values()) {
            bitmap.recycle();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                VMRuntimeHack.trackAlloc(bitmap.getRowBytes() * bitmap.getHeight());
            }

        }

        logAvailableMemory();
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A null parent casts without error, so listener stays null; the success handler checks
        // for null before calling it.
        try {
            listener = (OnGetInstitutionDescriptionListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment()
                    + " must implement " + OnGetInstitutionDescriptionListener.class.getSimpleName());
        }
    }

    /**
     * Called by the details listener after institutionDetails has been set; it dereferences that
     * field without a null check, so it must not run earlier.
     */
    public void showInstitutionDetails() {
        Ln.d(TAG, "showInstitutionDetails");
        if (isViewDestroyed) {
            return;
        }
        boolean shouldShowFullDescription = true;
        // A branded place gets its image fetched, and its text is cut to the link lines only,
        // without the description.
        if (institutionDetails.isBranded()) {
            downloadBrandedImage(institutionDetails.getBrandedImageUrl());
            shouldShowFullDescription = false;
        }
        showDescription(shouldShowFullDescription);

        // With no banner URLs, the flipper and the separator above it are both hidden.
        if (shouldDownloadBanners()) {
            downloadBanners();
        } else {
            viewFlipper.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        // Animates the switch from progress to content only when the fragment is resumed.
        if (isResumed()) {
            setContentShown(true);
        } else {
            setContentShownNoAnimation(true);
        }
    }

    private boolean shouldDownloadBanners() {
        return institutionDetails != null && institutionDetails.getBannerUrls().size() > 0;
    }

    private void showDescription(boolean shouldShowFullDescription) {
        String description = "";
        if (shouldShowFullDescription) {
            description = institutionDetails.getDescription();
        }
        List<WebLink> links = institutionDetails.getLinks();
        if (links.size() > 0) {
            if (shouldShowFullDescription) {
                description += "\r\n\r\n";
            }
            for (WebLink webLink : links) {
                // Both candidate labels are built for every link: the link's own trimmed label
                // when non-empty, otherwise the string resource. Only the one matching the URL
                // kind is used.
                String websiteString = capitalizeFirstLetter(getNonEmpty(webLink.getLabel(), getString(R.string.website)));
                String emailString = capitalizeFirstLetter(getNonEmpty(webLink.getLabel(), getString(R.string.email)));
                String linkUrl = webLink.getLinkUrl();
                if (!TextUtils.isEmpty(linkUrl)) {
                    // Email is tested first, so a string matching both patterns is labeled as an
                    // email.
                    if (isValidEmail(linkUrl)) {
                        description = description + addColonIfNecessary(emailString) + " " + linkUrl + "\r\n";
                    } else if (isValidUrl(linkUrl)) {
                        description = description + addColonIfNecessary(websiteString) + " " + linkUrl + "\r\n";
                    } else {
                        // Neither pattern matched, so the raw label is used. If it is empty,
                        // addColonIfNecessary returns it unchanged and the line starts with a
                        // space.
                        description = description + addColonIfNecessary(webLink.getLabel()) + " " + linkUrl + "\r\n";
                    }
                } else {
                    // An empty URL still gets a line, made of the label, a colon and a space, with
                    // no colon check.
                    description = description + webLink.getLabel() + ": " + linkUrl + "\r\n";
                }
            }
        }
        descriptionTextView.setText(description);
    }

    /**
     * Adds a trailing colon unless the text already ends with one: "Email" becomes "Email:" and
     * "Email:" is unchanged. Null or empty text is returned as is.
     */
    private String addColonIfNecessary(String text) {
        return !TextUtils.isEmpty(text)
                && text.charAt(text.length() - 1) != ':' ? text + ":" : text;
    }

    /**
     * Upper-cases only the first character using the default locale, so "website" becomes
     * "Website". Null or empty text is returned as is.
     */
    private String capitalizeFirstLetter(String text) {
        return !TextUtils.isEmpty(text) ? text.substring(0, 1).toUpperCase() + text.substring(1) : text;
    }

    /**
     * The label wins whenever it is non-empty; whichever value is returned is trimmed, so the
     * fallback must not be null.
     */
    private String getNonEmpty(String label, String fallback) {
        return TextUtils.isEmpty(label) ? fallback.trim() : label.trim();
    }

    /**
     * Returns false for null instead of passing it to the matcher; the pattern must match the
     * whole string.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static final boolean isValidUrl(CharSequence target) {
        return target == null ? false : Patterns.WEB_URL.matcher(target).matches();
    }

    private void downloadBrandedImage(String brandedImageUrl) {
        // The image path is joined to a fixed host; the MD5 of the full URL names the cache file
        // and is also the spice cache key, kept for one week.
        String imageUrl = String.format(Locale.US, "http://navigator.example%s", brandedImageUrl);
        // The same hash names the cache file and serves as the spice cache key, so the URL
        // identifies the image in both places.
        String hashedUrl = HashHelper.md5(imageUrl);
        File outputDir = getActivity().getCacheDir();
        File cacheFile = new File(outputDir, hashedUrl);
        BitmapRequest bitmapRequest = new BitmapRequest(imageUrl, null, cacheFile);
        getSpicedActivity().getImageSpiceManager().execute(bitmapRequest, hashedUrl, DurationInMillis.ONE_WEEK,
                new BrandedImageRequestListener(cacheFile));
    }

    private void downloadBanners() {
        Ln.d(TAG, "Banners downloading started");
        if (institutionDetails != null) {
            List<String> bannerUrls = institutionDetails.getBannerUrls();
            Context context = getActivity();
            if (context != null) {
                File outputDir = context.getCacheDir();

                // Index follows the order of getBannerUrls() and becomes the bitmap's map key,
                // which later sets its position in the flipper.
                int index = 0;
                for (String bannerUrl : bannerUrls) {
                    String imageUrl = String.format(Locale.US, "http://navigator.example%s", bannerUrl);
                    String hashedUrl = HashHelper.md5(imageUrl);
                    File cacheFile = new File(outputDir, hashedUrl);
                    BitmapRequest bitmapRequest = new BitmapRequest(imageUrl, null, cacheFile);
                    Ln.d(TAG, "request " + imageUrl);
                    // The listener's constructor raises count before execute is called, so each
                    // started request is counted before it can finish.
                    getSpicedActivity().getImageSpiceManager().execute(bitmapRequest, hashedUrl, DurationInMillis.ONE_WEEK,
                            new BannerRequestListener(index, imageUrl, cacheFile));
                    index++;
                }
            }
        }
    }

    private class BrandedImageRequestListener implements RequestListener<Bitmap> {

        private final File cacheFile;

        public BrandedImageRequestListener(File cacheFile) {
            this.cacheFile = cacheFile;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Ln.e(TAG, "BrandedImageRequestListener: onRequestFailure", e);
            // Deletes the cache file of the failed download and shows nothing.
            cacheFile.delete();
        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            Ln.d(TAG, "BrandedImageRequestListener: onRequestSuccess");
            // The file is deleted right after decoding because the bitmap stays in memory in
            // bitmapHashMap.
            cacheFile.delete();
            if (bitmap != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
                }
                Ln.d(TAG, "BrandedImageRequestListener bitmap != null");
                // Stored so onDestroy recycles it along with the banners.
                bitmapHashMap.put(BRANDED_IMAGE, bitmap);
                brandedImageView.setVisibility(View.VISIBLE);
                brandedImageView.setImageBitmap(bitmap);
            }
        }
    }

    // Number of banner requests still pending; banners are shown once it reaches zero.
    private int count;

    public class BannerRequestListener implements RequestListener<Bitmap> {

        private final File cacheFile;
        private final int index;
        private final String url;

        /**
         * Each new listener adds one to the shared count; each of its callbacks takes exactly one
         * off.
         */
        BannerRequestListener(int index, String url, File cacheFile) {
            this.index = index;
            this.url = url;
            this.cacheFile = cacheFile;
            count += 1;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "BannerRequestListener: onRequestFailure", spiceException);
            cacheFile.delete();
            // A failure still counts as finished, so with three banners and one failure the other
            // two are shown once count reaches zero.
            count -= 1;
            checkCount();
        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            Ln.d(TAG, "BannerRequestListener: onRequestSuccess");
            if (bitmap != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
                }
                Ln.d(TAG, "bitmap != null");
                // A null bitmap adds nothing to the map but is still counted as finished below.
                bitmapHashMap.put(index, bitmap);
                Ln.d(TAG, "Bitmap " + url + " downloaded");
            }
            cacheFile.delete();
            count -= 1;
            checkCount();
        }

        /**
         * Only the last request to finish triggers showBanners, which receives the map with every
         * bitmap that arrived.
         */
        void checkCount() {
            if (count == 0) {
                showBanners(bitmapHashMap);
            }
        }
    }

    /**
     * Rebuilds the flipper from the map; the flag check skips this once the view has been
     * destroyed.
     */
    public void showBanners(HashMap<Integer, Bitmap> bitmapHashMap) {
        if (isViewDestroyed) {
            return;
        }
        Ln.d(TAG, "showBanners");
        Context context = getActivity();
        if (viewFlipper != null && context != null) {
            // Clears any earlier children so a rebuild does not add duplicates.
            viewFlipper.removeAllViews();
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            viewFlipper.setLayoutParams(lp);
            // A tap opens the gallery with the large banner URLs, positioned at the currently
            // displayed child. It starts only if ArrayHelper.sanitize returns at least one entry.
            viewFlipper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (institutionDetails != null) {
                        int index = viewFlipper.getDisplayedChild();
                        Intent showGalleryIntent = new Intent(getActivity(), GalleryActivity.class);
                        String[] largeBannerUrls = new String[institutionDetails.getLargeBannerUrls().size()];
                        institutionDetails.getLargeBannerUrls().toArray(largeBannerUrls);

                        List<String> sanitized = ArrayHelper.sanitize(largeBannerUrls);
                        if (sanitized.size() > 0) {
                            showGalleryIntent.putExtra(GalleryActivity.EXTRA_URLS, largeBannerUrls);
                            showGalleryIntent.putExtra(GalleryActivity.EXTRA_POSITION, index);
                            startActivity(showGalleryIntent);
                        }
                    }
                }
            });
            // Sorting the keys fixes the flipper order to banner list order whatever order the
            // downloads finished in; keys {2, 0, -1} iterate as -1, 0, 2, and -1 is skipped.
            SortedSet<Integer> keys = new TreeSet<Integer>(bitmapHashMap.keySet());
            for (Integer index : keys) {
                if (index != BRANDED_IMAGE) {
                    Bitmap bitmap = bitmapHashMap.get(index);
                    RoundedImageView imageView = new RoundedImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                    imageView.setAdjustViewBounds(true);
                    imageView.setLayoutParams(lp);
                    // Converts 10 dp to pixels for the corner radius; at a density of 2.0 that is
                    // 20 px, truncated to int.
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    imageView.setCornerRadius((int) px);
                    imageView.setRoundBackground(true);
                    viewFlipper.addView(imageView);
                }
            }
            // With a single image there is nothing to flip to, so flipping is stopped.
            if (viewFlipper.getChildCount() == 1) {
                viewFlipper.stopFlipping();
            }
        }
    }

    public class InstitutionDetailsRequestListener implements RequestListener<InstitutionDetails> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "InstitutionDetailsRequestListener: onRequestFailure", spiceException);
            // The error state is set only while the view exists, since the callback can arrive
            // after the view is gone.
            if (!isViewDestroyed) {
                setEmptyText(R.string.error_occured);
                setContentEmpty(true);
            }
        }

        @Override
        public void onRequestSuccess(InstitutionDetails institutionDetails) {
            Ln.d(TAG, "InstitutionDetailsRequestListener: onRequestSuccess");
            if (institutionDetails != null) {
                Ln.d(TAG, "institutionDetails != null");
                // The parent is told about the details before they are stored and rendered here.
                if (listener != null) {
                    listener.onGotDetails(institutionDetails);
                }
                // The parameter has the same name as the field, so the field needs the qualified
                // this.
                InstitutionDescriptionFragment.this.institutionDetails = institutionDetails;
                showInstitutionDetails();
            }
        }
    }
}
