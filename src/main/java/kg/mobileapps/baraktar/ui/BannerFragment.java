/*
 * Loads one banner image through the activity's image spice manager once the activity exists, and
 * shows a progress bar until the request ends. The path from the arguments becomes a full URL, and
 * the request is cached for a week under that key, so a repeat request within the week can be
 * answered from the spice cache. The inner listener sets the bitmap and hides the progress bar
 * only while the view still exists.
 */
package kg.mobileapps.baraktar.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.Locale;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.HashHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.spice.requests.BitmapRequest;

/**
 * One large banner of the gallery. Its views take no clicks, so taps reach the gallery's pager.
 */
public class BannerFragment extends SpiceFragment {

    private static final String TAG = BannerFragment.class.getSimpleName();

    private static final String ARG_URL = "url";

    private ImageView bannerImageView;
    private ProgressBar progressBar;

    /**
     * @param url a path on the image server, such as /large_images/iphone/x.png
     */
    public static BannerFragment newInstance(String url) {
        // The path is kept in the arguments bundle, so it survives when the framework recreates
        // the fragment.
        Bundle args = new Bundle(1);
        args.putString(ARG_URL, url);
        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        bannerImageView = (ImageView) view.findViewById(R.id.banner);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The path is appended straight after the host, so it must begin with a slash, as the
        // example path does.
        String imageUrl = String.format(Locale.US, "http://images.example%s", getArguments().getString(ARG_URL));
        // The md5 of the full url is both the cache file name and the spice cache key.
        String key = HashHelper.md5(imageUrl);
        File cacheFile = new File(getActivity().getCacheDir(), key);
        // This runs inside super.onStart of BaseActivity, after the managers were started there,
        // so the request can be executed at once.
        getSpicedActivity().getImageSpiceManager().execute(new BitmapRequest(imageUrl, null, cacheFile), key,
                DurationInMillis.ONE_WEEK, new BitmapRequestListener(cacheFile));
    }

    private class BitmapRequestListener implements RequestListener<Bitmap> {
        private final File cacheFile;

        BitmapRequestListener(File cacheFile) {
            this.cacheFile = cacheFile;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "onRequestFailure", spiceException);
            // The downloaded file is deleted on failure here and on success below.
            cacheFile.delete();
            // The inherited isViewDestroyed flag keeps late listener calls away from views that
            // are already gone.
            if (!isViewDestroyed) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            cacheFile.delete();
            if (!isViewDestroyed) {
                bannerImageView.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
