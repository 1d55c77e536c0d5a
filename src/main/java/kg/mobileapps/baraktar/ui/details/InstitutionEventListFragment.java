/*
 * Lists one institution's events inside the events page. On each resume it requests the
 * institution details through the activity's spice manager. The request uses the same cache key
 * form and one-day lifetime as the details fragment's login refresh, so a cached copy can serve
 * both. The returned events are shown; failures show an error as the empty text. Row clicks go to
 * the parent InstitutionEventsFragment.
 */
package kg.mobileapps.baraktar.ui.details;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.InstitutionDetails;
import kg.mobileapps.baraktar.spice.requests.InstitutionDetailsRequest;
import kg.mobileapps.baraktar.ui.EventListFragment;

public class InstitutionEventListFragment extends EventListFragment {
    private static final String TAG = InstitutionEventListFragment.class.getSimpleName();
    public static final String ARGS_INSTITUTION_ID = "institutionId";
    private long institutionId;

    public static InstitutionEventListFragment newInstance(long id) {
        InstitutionEventListFragment institutionEventListFragment = new InstitutionEventListFragment();
        Bundle args = new Bundle(1);
        args.putLong(ARGS_INSTITUTION_ID, id);
        institutionEventListFragment.setArguments(args);
        return institutionEventListFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Ln.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The id is read here, before onResume uses it to build the request.
        institutionId = getArguments().getLong(ARGS_INSTITUTION_ID);
    }

    @Override
    public void onResume() {
        Ln.d(TAG, "onResume");
        super.onResume();
        final boolean isTablet = ConfigurationHelper.isTablet(getActivity());
        String appId = PreferenceHelper.getAppId();
        AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
        // The request is sent on every resume, but within a day the cache keyed by "place",
        // locale, institution id and app id can answer it.
        getSpicedActivity().getNetworkSpiceManager().execute(
            new InstitutionDetailsRequest(institutionId, isTablet, appId, locale),
            "place" + locale + institutionId + appId, DurationInMillis.ONE_DAY, new InstitutionDetailsRequestListener()
        );
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((InstitutionEventsFragment) getParentFragment()).onItemClicked(id);
    }

    public class InstitutionDetailsRequestListener implements RequestListener<InstitutionDetails> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "onRequestFailure");
            // Results arriving after the view is gone are ignored, because the empty text and list
            // views would no longer exist.
            if (!isViewDestroyed) {
                setEmptyText(getString(R.string.error_occured));
                setListShown(true);
            }
        }

        @Override
        public void onRequestSuccess(final InstitutionDetails institutionDetails) {
            Ln.d(TAG, "InstitutionDetailsRequestListener: onRequestSuccess");
            // The no-events text is set before the events are shown, so an empty list shows that
            // message; a null result leaves the list unchanged.
            if (institutionDetails != null && !isViewDestroyed) {
                setEmptyText(getString(R.string.no_events_for_the_institution));
                Ln.d(TAG, "institutionDetails not null");
                showEvents(institutionDetails.getEvents());
            }
        }
    }
}
