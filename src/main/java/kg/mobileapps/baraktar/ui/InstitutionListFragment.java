/*
 * Shows the institutions of one subcategory, loaded through the hosting activity's request manager
 * and cached for an hour. newInstance stores the subcategory id and tablet flag as arguments.
 * onActivityCreated reads them, builds the adapter and starts the request.
 * InstitutionListRequestListener then fills the adapter, unless the view is already gone. Clicks
 * go to the host through InstitutionListFragmentListener, and invalidateList lets the host reload
 * from the server or only redraw.
 */
package kg.mobileapps.baraktar.ui;

import android.app.Activity;
import android.os.Bundle;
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
import kg.mobileapps.baraktar.spice.requests.InstitutionListRequest;

/**
 * The institutions of one subcategory in the selected city. The hosting activity must implement
 * InstitutionListFragmentListener.
 */
public class InstitutionListFragment extends SpiceListFragment {

    private static final String ARG_SUBCATEGORY_ID = "subcategory_id";
    private static final String ARG_IS_TABLET = "is_tablet";

    private InstitutionListFragmentListener listener;

    private long subcategoryId;
    private InstitutionListAdapter institutionListAdapter;

    /**
     * The values live in the arguments, so they survive the system recreating the fragment.
     */
    public static InstitutionListFragment newInstance(long subcategoryId, boolean isTablet) {
        Bundle args = new Bundle(2);
        args.putLong(ARG_SUBCATEGORY_ID, subcategoryId);
        args.putBoolean(ARG_IS_TABLET, isTablet);

        InstitutionListFragment institutionListFragment = new InstitutionListFragment();
        institutionListFragment.setArguments(args);
        return institutionListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails at attach time with a message naming the interface, instead of later
            // on the first click.
            listener = (InstitutionListFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + InstitutionListFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // requestInstitutions reads subcategoryId, so the field must be set before the request
        // below.
        subcategoryId = getArguments().getLong(ARG_SUBCATEGORY_ID);
        boolean isTablet = getArguments().getBoolean(ARG_IS_TABLET);

        if (isTablet) {
            // On tablets the clicked row stays checked.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        institutionListAdapter = new InstitutionListAdapter(getActivity());
        setEmptyText(getString(R.string.not_found));
        setListAdapter(institutionListAdapter);
        // The progress indicator stays until a listener calls setListShown(true).
        setListShown(false);
        // A cached answer younger than an hour is used without a network call.
        requestInstitutions(DurationInMillis.ONE_HOUR);
    }

    /**
     * The key holds locale, subcategory, app id and city, so a change of any of them gives a
     * separate cache entry.
     */
    private void requestInstitutions(long cacheExpiryDuration) {
        String appId = PreferenceHelper.getAppId();
        AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
        String city = PreferenceHelper.getCityExternalId();
        // For subcategory 12 the key is "institutions" followed by the locale's string form, 12,
        // the app id and the city id, joined with no separators.
        getSpicedActivity()
                .getNetworkSpiceManager()
                .execute(new InstitutionListRequest(subcategoryId, appId, locale, city), "institutions" + locale + subcategoryId + appId + city,
                        cacheExpiryDuration, new InstitutionListRequestListener());
    }

    public interface InstitutionListFragmentListener {
        void onInstitutionItemClicked(String title, long institutionId);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The title comes from the adapter's item at that position. The id is the row id the list
        // view reports for that row.
        listener.onInstitutionItemClicked(institutionListAdapter.getItem(position).getName(), id);
    }

    private class InstitutionListRequestListener implements RequestListener<InstitutionList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // After onDestroyView the list views are gone, so a late callback skips all UI work.
            if (!isViewDestroyed) {
                // The next success sets the empty text back to not_found.
                setEmptyText(getString(R.string.error_occured));
                setListShown(true);
            }
        }

        @Override
        public void onRequestSuccess(InstitutionList institutions) {
            // A null answer leaves the progress indicator showing.
            if (institutions != null && !isViewDestroyed) {
                setEmptyText(getString(R.string.not_found));
                institutionListAdapter.swapInstitutionList(institutions);
                setListShown(true);
            }
        }
    }

    /**
     * With forceFromServer the request runs again, ignoring the cache; otherwise the rows are only
     * redrawn, for example after a favourite changed.
     */
    public void invalidateList(boolean forceFromServer) {
        if (!isViewDestroyed) {
            if (forceFromServer) {
                // ALWAYS_EXPIRED makes the cached entry count as stale, so the server is asked
                // again under the same key.
                requestInstitutions(DurationInMillis.ALWAYS_EXPIRED);
            } else {
                // The data stays the same; only the rows are redrawn, and no request is made.
                institutionListAdapter.notifyDataSetChanged();
            }
        }
    }
}
