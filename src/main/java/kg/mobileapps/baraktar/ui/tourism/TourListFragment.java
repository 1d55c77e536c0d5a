/*
 * Shows the tours of one tourism type as a list and downloads each row's icon. onActivityCreated
 * installs an empty adapter, hides the list and reads the type id; every onResume requests the
 * type's details, and success swaps its tour list into the adapter. Each bound row shows title,
 * spoiler and a seen or unseen style, and starts an icon download tagged on the row's image view.
 * The icon listener holds the view weakly and sets the bitmap only if the view's tag still names
 * the same url, since list rows are recycled. Row clicks pass the tour id to the parent
 * ToursFragment.
 */
package kg.mobileapps.baraktar.ui.tourism;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.rounded.RoundedImageView;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.HashHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Tour;
import kg.mobileapps.baraktar.model.TourList;
import kg.mobileapps.baraktar.model.TourismTypeDetails;
import kg.mobileapps.baraktar.spice.requests.BitmapRequest;
import kg.mobileapps.baraktar.spice.requests.TourismTypeDetailsRequest;
import kg.mobileapps.baraktar.ui.SpiceListFragment;

public class TourListFragment extends SpiceListFragment {
    private static final String TAG = TourListFragment.class.getSimpleName();

    public static final String ARGS_TOURISM_TYPE_ID = "tourism_type_id";

    private TourListAdapter listAdapter;

    private long tourismTypeId;

    /**
     * The tourism type id travels in the arguments bundle so it is available again after the
     * fragment is re-created.
     */
    public static TourListFragment newInstance(long tourismTypeId) {
        TourListFragment fragment = new TourListFragment();
        Bundle args = new Bundle(1);
        args.putLong(ARGS_TOURISM_TYPE_ID, tourismTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Ln.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        listAdapter = new TourListAdapter(getActivity());
        setListAdapter(listAdapter);

// Specify content
        setListShown(false);

        // Read here because onResume, which always runs after onActivityCreated, needs it for the
        // request.
        tourismTypeId = getArguments().getLong(ARGS_TOURISM_TYPE_ID);
    }

    @Override
    public void onResume() {
        Ln.d(TAG, "onResume");
        super.onResume();
        final boolean isTablet = ConfigurationHelper.isTablet(getActivity());
        String appId = PreferenceHelper.getAppId();
        AppLocale appLocale = ConfigurationHelper.getLocale(getSpicedActivity());
        // The request runs on every resume; the cache key joins "tourism", the locale, the type id
        // and the app id, and results up to one day old are served from cache.
        getSpicedActivity().getNetworkSpiceManager().execute(new TourismTypeDetailsRequest(tourismTypeId, isTablet, appId, appLocale), "tourism" + appLocale + tourismTypeId + appId, DurationInMillis.ONE_DAY, new TourismTypeDetailsRequestListener());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((ToursFragment) getParentFragment()).onItemClicked(id);
    }

    private void downloadImage(ImageView iconImageView, String url) {
        String currentTag = (String) iconImageView.getTag();
        // The view's tag holds the relative url it last requested; a non-empty url equal to the
        // tag means the icon is already loaded or on its way, so rebinding the same row does
        // nothing.
        if (TextUtils.isEmpty(url) || !url.equals(currentTag)) {
            if (TextUtils.isEmpty(url)) {
                // An empty url clears both image and tag, so a pending listener for the previous
                // url no longer matches and cannot set a stale icon.
                iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
                iconImageView.setTag(null);
            } else {
                iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
                // The tag is updated before the request starts, so listeners for earlier urls on
                // this recycled view see a mismatch.
                iconImageView.setTag(url);
                File cacheDir = getActivity().getCacheDir();

                final String iconUrl = String.format(Locale.US, "http://images.example%s", url);
                String key = HashHelper.md5(iconUrl);
                File cacheFile = new File(cacheDir, key);
                // The icon is requested at 64 dp converted to pixels for both width and height.
                int iconSizePx = ConfigurationHelper.dipsToPixels(getActivity(), 64);
                BitmapRequest bitmapRequest = new BitmapRequest(iconUrl, iconSizePx, iconSizePx, cacheFile);
                // The same md5-of-url scheme names the cache file and the image cache key, kept
                // for one week.
                getSpicedActivity().getImageSpiceManager().execute(bitmapRequest, key, DurationInMillis.ONE_WEEK, new BitmapRequestListener(iconImageView, url, cacheFile));
            }
        }
    }

    /**
     * Logs the current ids, then posts notifyDataSetChanged to the list view so the rebind runs on
     * the UI thread; getView re-reads each tour's seen state.
     */
    public void invalidateList() {
        if (!isViewDestroyed && listAdapter != null) {
            Ln.d(TAG, "invalidate list");
            for (int i = 0; i < listAdapter.getCount(); i++) {
                Ln.d(TAG, "tourismTypeId = " + listAdapter.getItemId(i));
            }
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                }
            });
        }
    }

    protected void showTours(TourList tours) {
        if (!isViewDestroyed) {
            // swapList keeps the given list itself rather than a copy, and the guard skips the
            // update once the view is destroyed.
            listAdapter.swapList(tours);
            setListShown(true);
        }
    }

    private class TourismTypeDetailsRequestListener implements RequestListener<TourismTypeDetails> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "onRequestFailure");
            if (!isViewDestroyed) {
                // The error text goes into the empty view, and the list is revealed so that
                // message is visible.
                setEmptyText(getString(R.string.error_occured));
                setListShown(true);
            }
        }

        @Override
        public void onRequestSuccess(TourismTypeDetails tourismTypeDetails) {
            Ln.d(TAG, "InstitutionDetailsRequestListener: onRequestSuccess");
            if (tourismTypeDetails != null && !isViewDestroyed) {
                // Set before the tours are shown, so an empty tour list shows this message instead
                // of a blank list.
                setEmptyText(getString(R.string.no_events_for_the_institution));
                Ln.d(TAG, "institutionDetails not null");
                showTours(tourismTypeDetails.getTours());
            }
        }
    }

    public class TourListAdapter extends BaseAdapter {
        class ViewHolder {
            TextView descriptionTextView;
            RoundedImageView iconImageView;
            ImageView newRibbonImageView;
            TextView titleTextView;
        }

        /**
         * Icon border colors for unseen and seen tours, resolved once when the adapter is built.
         */
        private final int newEventColor;
        private final int oldEventColor;
        private LayoutInflater inflater;
        /**
         * Starts empty so getCount is 0 before the first response.
         */
        private List<Tour> tours = new ArrayList<Tour>();

        public TourListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            newEventColor = getResources().getColor(R.color.event_icon_border_new);
            oldEventColor = getResources().getColor(R.color.event_icon_border_seen);
        }

        public void swapList(List<Tour> newList) {
            this.tours = newList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tours.size();
        }

        @Override
        public Tour getItem(int position) {
            return tours.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Ln.d(TAG, "getView. position = " + position);
            ViewHolder holder;

            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tour_row_item, null);
                RoundedImageView iconImageView = (RoundedImageView) convertView.findViewById(R.id.icon);
                ImageView newRibbonImageView = (ImageView) convertView.findViewById(R.id.new_ribbon);
                TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
                TextView descriptionTextView = (TextView) convertView.findViewById(R.id.description);

                holder = new ViewHolder();
                holder.iconImageView = iconImageView;
                holder.newRibbonImageView = newRibbonImageView;
                holder.titleTextView = titleTextView;
                holder.descriptionTextView = descriptionTextView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Tour tour = getItem(position);
            // Seen state is checked on every bind: unseen rows show the ribbon and the new-tour
            // border color, seen rows hide the ribbon and use the other color.
            boolean seen = tour.isSeen(getActivity());
            Ln.d(TAG, "tour: tourismTypeId = " + tour.getId() + " isSeen = " + seen);
            if (seen) {
                holder.newRibbonImageView.setVisibility(View.INVISIBLE);
                holder.iconImageView.setBorderColor(oldEventColor);
            } else {
                holder.newRibbonImageView.setVisibility(View.VISIBLE);
                holder.iconImageView.setBorderColor(newEventColor);
            }
            holder.titleTextView.setText(tour.getName());
            holder.descriptionTextView.setText(tour.getSpoiler());
            String iconUrl = tour.getIconUrl();
            // Called on every bind; the tag check in downloadImage avoids repeating a request for
            // a url the view already has.
            downloadImage(holder.iconImageView, iconUrl);
            return convertView;
        }
    }

    private class BitmapRequestListener implements RequestListener<Bitmap> {
        private final File cacheFile;
        /**
         * A weak reference, so a request still running does not keep the row's view alive after
         * the list drops it.
         */
        private final WeakReference<ImageView> iconImageViewWeakReference;
        private final String iconUrl;

        public BitmapRequestListener(ImageView iconImageView, String iconUrl, File cacheFile) {
            this.cacheFile = cacheFile;
            this.iconImageViewWeakReference = new WeakReference<ImageView>(iconImageView);
            this.iconUrl = iconUrl;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "onRequestFailure", spiceException);
            // The temporary cache file is removed on failure and on success.
            cacheFile.delete();
        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            Ln.d(TAG, "onRequestSuccess. Url = " + iconUrl);
            showIcon(bitmap);
            cacheFile.delete();
        }

        // Sets the bitmap only if the view still shows the same url (views get recycled)
        private void showIcon(Bitmap bitmap) {
            // A null bitmap is ignored, and if the view has been collected there is nothing to
            // update.
            if (iconImageViewWeakReference != null && bitmap != null) {
                final ImageView iconImageView = iconImageViewWeakReference.get();
                if (iconImageView == null) {
                    return;
                }
                String tag = (String) iconImageView.getTag();
                // iconUrl is the relative path, the same value downloadImage stores as the tag,
                // not the prefixed full url.
                if (iconUrl.equals(tag)) {
                    iconImageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
