/*
 * Lists the tourism types for the current locale and app id, fetched through the hosting
 * activity's request manager and cached for an hour. After the loaded types it appends one row
 * with id TOURIST_INFORMATION_ID. The private adapter shows each type's name and reports the type
 * id as the row id, so a click hands the host the name and id of that row. The list stays behind a
 * progress indicator until the request listener swaps in the rows or shows an error text.
 */
package kg.mobileapps.baraktar.ui.tourism;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.TourismType;
import kg.mobileapps.baraktar.model.TourismTypeList;
import kg.mobileapps.baraktar.spice.requests.TourismTypeListRequest;
import kg.mobileapps.baraktar.ui.SpiceListFragment;

/**
 * The kinds of tourism by name, followed by the tourist information row (id -1), which the hosts
 * open as an institution. The hosting activity must implement TourismTypeListFragmentListener.
 */
public class TourismTypeListFragment extends SpiceListFragment {
    private static final String TAG = TourismTypeListFragment.class.getSimpleName();

    private static final String ARG_IS_TABLET = "is_tablet";

    /**
     * The id of the tourist information row.
     */
    public static final int TOURIST_INFORMATION_ID = -1;

    private TourismTypeListFragmentListener listener;
    private TourismTypeListAdapter tourismTypeListAdapter;

    /**
     * The flag is kept in the arguments, so it survives the system recreating the fragment.
     */
    public static TourismTypeListFragment newInstance(boolean isTablet) {
        Bundle args = new Bundle(1);
        args.putBoolean(ARG_IS_TABLET, isTablet);
        TourismTypeListFragment fragment = new TourismTypeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time with a message naming the interface, instead of later
            // on the first click.
            listener = (TourismTypeListFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + TourismTypeListFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments().getBoolean(ARG_IS_TABLET)) {
            // On tablets the clicked row stays checked.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        tourismTypeListAdapter = new TourismTypeListAdapter(getActivity());
        setListAdapter(tourismTypeListAdapter);
        // The progress indicator stays until a listener calls setListShown(true).
        setListShown(false);

        String appId = PreferenceHelper.getAppId();
        AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
        // The key is "tourism_types" followed by the locale's string form and the app id. The city
        // is not part of it, so one cached list serves every city.
        getSpicedActivity().getNetworkSpiceManager().execute(new TourismTypeListRequest(appId, locale),
                "tourism_types" + locale + appId, DurationInMillis.ONE_HOUR, new TourismTypeListRequestListener());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // For the extra row, the id is -1 and the name is the tourist_information string.
        listener.onTourismTypeClicked(tourismTypeListAdapter.getItem(position).getName(), id);
    }

    /**
     * Redraws the rows.
     */
    public void invalidateList() {
        // The adapter check covers a call made before onActivityCreated has built the adapter.
        if (!isViewDestroyed && tourismTypeListAdapter != null) {
            tourismTypeListAdapter.notifyDataSetChanged();
        }
    }

    public interface TourismTypeListFragmentListener {
        void onTourismTypeClicked(String name, long id);
    }

    private class TourismTypeListRequestListener implements RequestListener<TourismTypeList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "onRequestFailure", spiceException);
            // After onDestroyView the list views are gone, so a late failure skips the UI.
            if (!isViewDestroyed) {
                setEmptyText(getString(R.string.error_occured));
                setListShown(true);
            }
        }

        @Override
        public void onRequestSuccess(TourismTypeList tourismTypes) {
            // A null answer leaves the progress indicator showing.
            if (tourismTypes != null && !isViewDestroyed) {
                // A copy, since the cached list must not get the extra row.
                TourismTypeList rows = new TourismTypeList();
                rows.addAll(tourismTypes);
                // Added after the loaded types, so this row is always last, with id -1.
                rows.add(new TourismType(TOURIST_INFORMATION_ID, getString(R.string.tourist_information), null, false));
                tourismTypeListAdapter.swapList(rows);
                setListShown(true);
            }
        }
    }

    /**
     * Adapter whose row ids are the tourism type ids.
     */
    private static class TourismTypeListAdapter extends BaseAdapter {
        /**
         * Starts empty, so getCount is 0 before the first swap.
         */
        private TourismTypeList tourismTypes = new TourismTypeList();
        private final LayoutInflater inflater;

        TourismTypeListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void swapList(TourismTypeList tourismTypes) {
            // The new list replaces the old one by reference, and notifyDataSetChanged makes the
            // list view redraw from it.
            this.tourismTypes = tourismTypes;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tourismTypes.size();
        }

        @Override
        public TourismType getItem(int position) {
            return tourismTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // This row id is what onListItemClick passes on as id; for the extra row it is -1.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows come back through convertView, so only the title text is reset for each
                // row. Inflating with a null parent drops the layout parameters of the row's root
                // view.
                convertView = inflater.inflate(R.layout.subcategory_row_item, null);
            }
            TextView titleTextView = (TextView) convertView.findViewById(R.id.institution_title);
            titleTextView.setText(getItem(position).getName());
            return convertView;
        }
    }
}
