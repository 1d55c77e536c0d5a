/*
 * Lists the events of the stored city. They load through the hosting activity's request manager
 * and are cached for an hour under a key built from the locale and city. The base
 * EventListFragment supplies listAdapter and showEvents, and the request listener uses showEvents
 * on success. Failures show an error text instead. A click hands the event id, its institution id
 * and its name to the host through OnEventClickListener.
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
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Event;
import kg.mobileapps.baraktar.model.EventList;
import kg.mobileapps.baraktar.spice.requests.EventListRequest;

/**
 * The events of the selected city. The hosting activity must implement OnEventClickListener.
 */
public class PosterFragment extends EventListFragment {
    private static final String TAG = PosterFragment.class.getSimpleName();

    private static final String ARG_IS_TABLET = "is_tablet";

    private OnEventClickListener listener;

    /**
     * The flag is kept in the arguments, so it survives the system recreating the fragment.
     */
    public static PosterFragment newInstance(boolean isTablet) {
        Bundle args = new Bundle(1);
        args.putBoolean(ARG_IS_TABLET, isTablet);
        PosterFragment posterFragment = new PosterFragment();
        posterFragment.setArguments(args);
        return posterFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time with a message naming the interface, instead of later
            // on the first click.
            listener = (OnEventClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + OnEventClickListener.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean isTablet = getArguments().getBoolean(ARG_IS_TABLET);
        // Single choice keeps the opened event marked on tablets.
        if (isTablet) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
        String city = PreferenceHelper.getCityExternalId();
        // The key is "events" followed by the locale's string form and the city id. The tablet
        // flag goes into the request but not into the key.
        getSpicedActivity().getNetworkSpiceManager().execute(new EventListRequest(isTablet, locale, city),
                "events" + locale + city, DurationInMillis.ONE_HOUR, new EventListRequestListener());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list view's row id is passed as the event id. The institution id and name come from
        // the event at that position.
        Event event = listAdapter.getItem(position);
        listener.onEventClickListener(id, event.getInstitutionId(), event.getName());
    }

    public interface OnEventClickListener {
        void onEventClickListener(long eventId, long institutionId, String name);
    }

    private class EventListRequestListener implements RequestListener<EventList> {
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
        public void onRequestSuccess(EventList events) {
            // A null answer leaves the list in its loading state.
            if (events != null) {
                showEvents(events);
            }
        }
    }
}
