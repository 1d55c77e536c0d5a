/*
 * Shows search results as a list of institutions. The query, a tablet flag and an optional
 * location arrive as fragment arguments. When the activity is created, the list shows a progress
 * state while a cached network search runs; the listener then fills the adapter or shows an error
 * message. invalidateList lets the host either redraw the existing rows or fetch them again from
 * the server, and a tapped row is reported to the host through SearchResultListFragmentListener.
 */
package kg.mobileapps.baraktar.ui;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.adapters.InstitutionListAdapter;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.InstitutionList;
import kg.mobileapps.baraktar.spice.requests.SearchListRequest;

public class SearchResultListFragment extends SpiceListFragment {

    private static final String ARG_QUERY = "query";
    private static final String ARG_IS_TABLET = "is_tablet";
    private static final String ARG_LOCATION = "location";

    private SearchResultListFragmentListener listener;

    private String query;
    private Location location;
    private InstitutionListAdapter institutionListAdapter;

    /**
     * The location may be null; it is stored as a parcelable and read back in onActivityCreated.
     */
    public static SearchResultListFragment newInstance(String query, boolean isTablet, Location currentLocation) {
        final Bundle args = new Bundle(3);
        args.putString(ARG_QUERY, query);
        args.putBoolean(ARG_IS_TABLET, isTablet);
        args.putParcelable(ARG_LOCATION, currentLocation);

        final SearchResultListFragment searchResultListFragment = new SearchResultListFragment();
        searchResultListFragment.setArguments(args);

        return searchResultListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (SearchResultListFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + SearchResultListFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        query = getArguments().getString(ARG_QUERY);
        boolean isTablet = getArguments().getBoolean(ARG_IS_TABLET);
        location = getArguments().getParcelable(ARG_LOCATION);

        
        // On tablets, single-choice mode keeps the tapped row highlighted.
        if (isTablet) {
            // set list mode to choice single
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        institutionListAdapter = new InstitutionListAdapter(getActivity());
        setEmptyText(getString(R.string.not_found));
        setListAdapter(institutionListAdapter);
        // Hides the list and shows its progress state until a response calls setListShown(true).
        setListShown(false);
        String appId = PreferenceHelper.getAppId();
        AppLocale currentLocale = ConfigurationHelper.getLocale(getSpicedActivity());
        // The cache key joins locale, query, app id and location as strings, so a different value
        // for any of them gives a separate entry; a missing location appears as "null". Results
        // are reused for ten minutes.
        getSpicedActivity()
                .getNetworkSpiceManager()
                .execute(new SearchListRequest(query, appId, currentLocale, location), "search" + currentLocale + query + appId + location,
                        DateUtils.MINUTE_IN_MILLIS * 10, new InstitutionListRequestListener());
    }

    public interface SearchResultListFragmentListener {
        public void onInstitutionItemClicked(String institutionName, long id);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The name is looked up by position in the adapter, while the id is the one the ListView
        // passes in.
        String institutionName = institutionListAdapter.getItem(position).getName();
        listener.onInstitutionItemClicked(institutionName, id);
    }

    public class InstitutionListRequestListener implements RequestListener<InstitutionList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure, the empty text becomes an error message and the list is shown so the
            // message replaces the progress state.
            if (!isViewDestroyed) {
                setEmptyText(getString(R.string.error_occured));
                setListShown(true);
            }
        }

        @Override
        public void onRequestSuccess(InstitutionList institutions) {
            if (institutions != null && !isViewDestroyed) {
                // Restores the "not found" text, since an earlier failed load may have replaced it
                // with the error message.
                setEmptyText(getString(R.string.not_found));
                setInstitutions(institutions);
            }
        }
    }

    /**
     * Swaps the whole list into the adapter and ends the progress state; skipped once the view is
     * destroyed.
     */
    public void setInstitutions(InstitutionList institutions) {
        if (!isViewDestroyed) {
            institutionListAdapter.swapInstitutionList(institutions);
            setListShown(true);
        }
    }

    /**
     * With true, the same cache key is executed with ALWAYS_EXPIRED, so the cached entry is
     * ignored and replaced by fresh server data. With false, only the current rows are redrawn.
     */
    public void invalidateList(boolean forceFromServer) {
        if (!isViewDestroyed) {
            if (forceFromServer) {
                String appId = PreferenceHelper.getAppId();
                AppLocale currentLocale = ConfigurationHelper.getLocale(getSpicedActivity());
                getSpicedActivity()
                        .getNetworkSpiceManager()
                        .execute(new SearchListRequest(query, appId, currentLocale, location), "search" + currentLocale + query + appId + location,
                                DurationInMillis.ALWAYS_EXPIRED, new InstitutionListRequestListener());
            } else {
                institutionListAdapter.notifyDataSetChanged();
            }
        }
    }
}
