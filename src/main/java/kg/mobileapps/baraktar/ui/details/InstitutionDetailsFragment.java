/*
 * Shows one institution's details as a four-page pager (description, location, events, calls) that
 * is switched through tab selector views, with a favorite toggle and a back button. The hosting
 * activity must implement InstitutionDetailsFragmentListener, which hears about seen events, tab
 * changes, favorite changes and logins. Details arrive through onGotDetails, the callback of the
 * description page's listener interface. That callback fills the title and the unseen-events
 * badge, sets the favorite button and unlocks it. ToggleFavorite then calls the server on a
 * background thread and writes the result into details, FavoriteCache and the button. The adapter
 * keeps a map from position to live fragment, so the events page can be reached to open or close
 * an event, including an event id given at creation.
 */
package kg.mobileapps.baraktar.ui.details;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.net.HttpURLConnection;
import java.util.Locale;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Event;
import kg.mobileapps.baraktar.model.EventList;
import kg.mobileapps.baraktar.model.InstitutionDetails;
import kg.mobileapps.baraktar.spice.requests.InstitutionDetailsRequest;
import kg.mobileapps.baraktar.ui.CallFragment;
import kg.mobileapps.baraktar.ui.LoginFragment;
import kg.mobileapps.baraktar.ui.SpiceFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class InstitutionDetailsFragment extends SpiceFragment implements View.OnClickListener, InstitutionDescriptionFragment.OnGetInstitutionDescriptionListener,
    InstitutionEventsFragment.OnInstitutionEventsFragmentStartedListener, LoginFragment.LoginFragmentListener {
    private static final String TAG = InstitutionDetailsFragment.class.getSimpleName();
    private static final String ARG_INSTITUTION_ID = "institution_id";
    private static final String ARG_INSTITUTION_TITLE = "institution_title";
    private static final String ARG_EVENT_ID = "event_id";
    private static final String ARG_IS_TABLET = "is_tablet";
    /**
     * Sentinel for eventId meaning no event should be opened on start; the three-argument
     * newInstance stores it.
     */
    private static final long NO_EVENT = -1L;
    /**
     * Page positions shared by TabSelector and the adapter; they must match getItem's switch and
     * the fixed count of 4 in getCount.
     */
    private static final int POSITION_DESCRIPTION = 0;
    private static final int POSITION_LOCATION = 1;
    private static final int POSITION_EVENTS = 2;
    private static final int POSITION_CALL = 3;

    private long institutionId;
    private long eventId;
    /**
     * Set once the preselected event has been opened, so later restarts of the events page do not
     * open it again.
     */
    private boolean isEventAlreadyShown;
    private ViewPager pager;
    private ScreenSlidePagerAdapter pagerAdapter;
    private ImageButton isFavoriteImageButton;
    private TabSelector[] tabSelectors;
    private InstitutionDetailsFragmentListener listener;
    private TextView eventsCountTextView;
    private EventList events;
    /**
     * True while the events tab is current; the phone back button then tries to close an open
     * event before finishing the activity.
     */
    private boolean isEventsSelected;
    private ImageButton backButton;
    private boolean isTablet;
    private TextView titleTextView;
    /**
     * Starts true, so favorite clicks are ignored until onGotDetails has run; ToggleFavorite also
     * sets it while its request is running, so clicks in that time are dropped.
     */
    private boolean isFavoriteUpdating = true;
    /**
     * Last details passed to onGotDetails; ToggleFavorite.onPostExecute writes the new favorite
     * flag into this object.
     */
    private InstitutionDetails details;

    public static InstitutionDetailsFragment newInstance(long id, String title, boolean isTablet) {
        return newInstance(id, title, NO_EVENT, isTablet);
    }

    /**
     * Arguments go into a Bundle so they survive the fragment being recreated; onCreateView reads
     * them back on every view creation.
     */
    public static InstitutionDetailsFragment newInstance(long id, String title, long eventId, boolean isTablet) {
        Ln.d(TAG, "id = " + id);
        Bundle args = new Bundle(5);
        args.putLong(ARG_INSTITUTION_ID, id);
        args.putString(ARG_INSTITUTION_TITLE, title);
        args.putLong(ARG_EVENT_ID, eventId);
        args.putBoolean(ARG_IS_TABLET, isTablet);

        InstitutionDetailsFragment institutionDetailsFragment = new InstitutionDetailsFragment();
        institutionDetailsFragment.setArguments(args);
        return institutionDetailsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here at attach time, with a message
        // naming the required interface, rather than later at the first callback.
        try {
            listener = (InstitutionDetailsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + InstitutionDetailsFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_institution_details, null);

        eventsCountTextView = (TextView) view.findViewById(R.id.events_count);

        institutionId = getArguments().getLong(ARG_INSTITUTION_ID);
        Ln.d(TAG, "onCreateView: id = " + institutionId);
        String institutionTitle = getArguments().getString(ARG_INSTITUTION_TITLE);
        eventId = getArguments().getLong(ARG_EVENT_ID);
        isTablet = getArguments().getBoolean(ARG_IS_TABLET);

        titleTextView = (TextView) view.findViewById(R.id.title);
        titleTextView.setText(institutionTitle);

        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        pager = (ViewPager) view.findViewById(R.id.pager);
        // A limit of 5 exceeds the 4 pages, so every page stays instantiated and
        // getRegisteredFragment(POSITION_EVENTS) keeps finding the events page.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(pagerAdapter);

        isFavoriteImageButton = (ImageButton) view.findViewById(R.id.favorite);
        isFavoriteImageButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are dropped until details are loaded and while a toggle request is
                    // running.
                    if (!isFavoriteUpdating) {
                        String appId = PreferenceHelper.getAppId();

                        // An empty app id means the user has no login yet. A non-cancelable login
                        // dialog is shown, and onLoginSuccessfully carries on from there instead
                        // of toggling.
                        if (TextUtils.isEmpty(appId)) {
                            LoginFragment loginFragment = LoginFragment.newInstance(InstitutionDetailsFragment.this);
                            loginFragment.setCancelable(false);
                            loginFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                        } else {
                            // The button is flipped at once for feedback; onPostExecute sets the
                            // final state, and an UNCHANGED result flips it back.
                            boolean isAddedToFavorites = !v.isSelected();
                            toggleFavorite();
                            v.setSelected(isAddedToFavorites);
                        }
                    }
                }
            }
        );

        backButton = (ImageButton) view.findViewById(R.id.back_button);

        // On phones the back button is always shown and leaves the screen, but first tries to
        // close an open event on the events tab. On tablets it stays hidden until an event is
        // open, and it only closes event details.
        if (!isTablet) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isEventsSelected) {
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                        } else {
                            // If popStack returns false, the activity finishes with the slide-out
                            // animation. If the events page is not instantiated, the click does
                            // nothing.
                            InstitutionEventsFragment institutionEventsFragment = (InstitutionEventsFragment) pagerAdapter.getRegisteredFragment(POSITION_EVENTS);
                            if (institutionEventsFragment != null) {
                                boolean isOpened = institutionEventsFragment.popStack();
                                if (!isOpened) {
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                                }
                            }
                        }
                    }
                }
            );
        } else {
            backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeEventDetails();
                    }
                }
            );
            // A tablet opened with a preselected event shows the back button at once, because
            // onInstitutionEventsFragmentStarted will open that event.
            if (eventId != NO_EVENT) {
                backButton.setVisibility(View.VISIBLE);
            }
        }

        setupTabSelectors(view);

        return view;
    }

    /**
     * Hides the back button whatever happened and returns closeEventDetailsIfOpened's result to
     * the caller.
     */
    public boolean closeEventDetails() {
        boolean result = closeEventDetailsIfOpened();
        backButton.setVisibility(View.INVISIBLE);
        return result;
    }

    private void toggleFavorite() {
        String appId = PreferenceHelper.getAppId();
        new ToggleFavorite(institutionId, appId).execute();
    }

    /**
     * Delegates to the events page's popStack; returns false when that page is not currently
     * instantiated.
     */
    public boolean closeEventDetailsIfOpened() {
        InstitutionEventsFragment institutionEventsFragment = (InstitutionEventsFragment) pagerAdapter.getRegisteredFragment(POSITION_EVENTS);
        if (institutionEventsFragment != null) {
            return institutionEventsFragment.popStack();
        } else {
            return false;
        }
    }

    /**
     * Binds each TabSelector constant to its view in this layout and routes the clicks to onClick.
     * DESCRIPTION starts selected to match the pager's first page, position 0.
     */
    private void setupTabSelectors(View view) {
        tabSelectors = new TabSelector[]{TabSelector.DESCRIPTION, TabSelector.LOCATION, TabSelector.EVENTS, TabSelector.PHONES};
        for (TabSelector tabSelector : tabSelectors) {
            View selector = view.findViewById(tabSelector.getImageViewRecourseId());
            tabSelector.setSelectorView(selector);
            if (tabSelector == TabSelector.DESCRIPTION) {
                selector.setSelected(true);
            }
            selector.setOnClickListener(this);
        }
    }

    @Override
    public void onGotDetails(InstitutionDetails details) {
        this.details = details;
        if (!isViewDestroyed) {
            titleTextView.setText(details.getName());
            events = details.getEvents();
            updateEventsCount();
            isFavoriteUpdating = false;
            Ln.d(TAG, "details = " + details.hashCode());
            isFavoriteImageButton.setSelected(FavoriteCache.instance.isFavorite(FavoriteCache.Type.INSTITUTION, details.getId()));
        }
    }

    /**
     * Counts events that are neither old nor seen. For example, 5 events with 2 old and 1 of the
     * other 3 already seen gives 2. A null list leaves the badge as it was.
     */
    private void updateEventsCount() {
        int newEventsCount = 0;
        if (events != null) {
            for (Event event : events) {
                if (!event.isOld() && !event.isSeen(getActivity())) {
                    newEventsCount++;
                }
            }
            setEventsCount(newEventsCount);
        }
    }

    public void setEventsCount(int count) {
        if (!isViewDestroyed) {
            eventsCountTextView.setText(Integer.toString(count));
            // A count of zero hides the badge; the text "0" is still set.
            if (count == 0) {
                eventsCountTextView.setVisibility(View.INVISIBLE);
            } else {
                eventsCountTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onInstitutionEventsFragmentStarted() {
        if (!isViewDestroyed) {
            if (eventId != NO_EVENT && !isEventAlreadyShown) {
                InstitutionEventsFragment institutionEventsFragment = (InstitutionEventsFragment) pagerAdapter.getRegisteredFragment(POSITION_EVENTS);
                if (institutionEventsFragment != null) {
                    institutionEventsFragment.onItemClicked(eventId);
                    onClick(TabSelector.EVENTS.getSelectorView());
                    isEventAlreadyShown = true;
                }
            }
        }
    }

    @Override
    public void onInstitutionEventOpened() {
        updateEventsCount();
        if (isTablet) {
            backButton.setVisibility(View.VISIBLE);
        }
        listener.onEventSeen();
    }

    @Override
    public void onInstitutionEventClosed() {
        if (isTablet) {
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoginCancelled() {

    }

    @Override
    public void onLoginSuccessfully() {
        listener.onSuccessfulLogin();

        final boolean isTablet = ConfigurationHelper.isTablet(getActivity());
        String appId = PreferenceHelper.getAppId();
        AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
        getSpicedActivity().getNetworkSpiceManager().execute(
            new InstitutionDetailsRequest(institutionId, isTablet, appId, locale), "place" + locale + institutionId + appId,
            DurationInMillis.ONE_DAY, new FavoriteDetailsRequestListener()
        );
    }

    @Override
    public void onClick(View v) {
        for (TabSelector tabSelector : tabSelectors) {
            if (v.getId() == tabSelector.getImageViewRecourseId()) {
                tabSelector.getSelectorView().setSelected(true);
                pager.setCurrentItem(tabSelector.getPageNumber(), false);
                if (tabSelector.getPageNumber() == POSITION_EVENTS) {
                    isEventsSelected = true;
                } else {
                    isEventsSelected = false;
                    closeEventDetailsIfOpened();
                    if (isTablet) {
                        backButton.setVisibility(View.INVISIBLE);
                    }
                }
                listener.onEventsSelectionChanged(isEventsSelected);
            } else {
                tabSelector.getSelectorView().setSelected(false);
            }
        }
    }

    /**
     * State-saving pager adapter that also records which fragment is live at each position, so
     * getRegisteredFragment returns the page currently in use or null.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        // Pages currently instantiated by the pager, keyed by position
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle(1);
            args.putLong("institutionId", institutionId);

            Ln.d(TAG, "getItem: id = " + institutionId);

            Fragment fragment;
            switch (position) {
                case POSITION_DESCRIPTION:
                    fragment = InstitutionDescriptionFragment.newInstance(institutionId);
                    break;
                case POSITION_LOCATION:
                    InstitutionLocationFragment institutionLocationFragment = new InstitutionLocationFragment();
                    institutionLocationFragment.setArguments(args);
                    fragment = institutionLocationFragment;
                    break;
                case POSITION_EVENTS:
                    InstitutionEventsFragment institutionEventsFragment = new InstitutionEventsFragment();
                    institutionEventsFragment.setArguments(args);
                    fragment = institutionEventsFragment;
                    break;
                case POSITION_CALL:
                    fragment = CallFragment.newInstance(CallFragment.Type.INSTITUTION, institutionId);
                    break;
                default:
                    fragment = new CallFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The fragment returned by super may be one restored from saved state rather than new
            // from getItem, so the map records whatever super returns.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before the page is destroyed, so getRegisteredFragment returns
            // null instead of a dead fragment.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Used after login: a result only sets the favorite button, and a failure leaves the button
     * unchanged.
     */
    private class FavoriteDetailsRequestListener implements RequestListener<InstitutionDetails> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }

        @Override
        public void onRequestSuccess(InstitutionDetails institutionDetails) {
            if (institutionDetails != null) {
                boolean isFavorite = institutionDetails.isFavorite();
                isFavoriteImageButton.setSelected(isFavorite);
            }
        }
    }

    enum FavoriteState {
        UNCHANGED, MARKED, UNMARKED;

        static FavoriteState fromString(String string) {
            // "marked" maps to MARKED and "unmarked" to UNMARKED; any other string, including
            // null, maps to UNCHANGED.
            return "unmarked".equals(string) ? UNMARKED : "marked".equals(string) ? MARKED : UNCHANGED;
        }
    }

    /**
     * One GET request per click; the server's reply, not the click, decides the new state. The
     * institution id and app id are fixed when the task is built.
     */
    class ToggleFavorite extends AsyncTask<Void, Void, FavoriteState> {
        private final long id;
        private final String appId;

        ToggleFavorite(long id, String appId) {
            this.id = id;
            this.appId = appId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the button is locked before the
            // request starts.
            isFavoriteUpdating = true;
        }

        @Override
        protected FavoriteState doInBackground(Void... params) {
            // Locale.US keeps the number formatted into the path in ASCII digits whatever the
            // device locale is.
            final String url = String.format(Locale.US, "https://navigator.example/%s/places/%d/mark_as_favourite.json", appId, id);
            try {
                // Five-second connect timeout. Any status other than 200 falls through to the
                // UNCHANGED return at the end.
                HttpRequest request = HttpRequest.get(url).connectTimeout(5000);
                if (request.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject responseJson = new JSONObject(request.body());
                        // A 200 reply with no status key defaults to "unmarked", so it is treated
                        // as unmarked rather than unchanged.
                        String status = responseJson.optString("status", "unmarked");
                        return FavoriteState.fromString(status);
                    } catch (JSONException e) {
                        Ln.e(TAG, "Can't parse body = " + request.body(), e);
                        return FavoriteState.UNCHANGED;
                    }
                }
            } catch (Exception e) {
                // Any failure while connecting or reading the reply gives UNCHANGED, so the button
                // falls back to the cached state.
                Ln.e(TAG, "Can't load url = " + url, e);
                return FavoriteState.UNCHANGED;
            }

            return FavoriteState.UNCHANGED;
        }

        @Override
        protected void onPostExecute(FavoriteState favoriteState) {
            Ln.d(TAG, "favoriteState = " + favoriteState);
            isFavoriteUpdating = false;
            if (favoriteState == FavoriteState.MARKED) {
                Ln.d(TAG, "details = " + details.hashCode());
                details.setFavorite(true);
                FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, institutionId, true);
                isFavoriteImageButton.setSelected(true);
                listener.onFavoriteStateChanged();
            } else if (favoriteState == FavoriteState.UNMARKED) {
                details.setFavorite(false);
                FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, institutionId, false);
                isFavoriteImageButton.setSelected(false);
                listener.onFavoriteStateChanged();
            } else {
                isFavoriteImageButton.setSelected(FavoriteCache.instance.isFavorite(FavoriteCache.Type.INSTITUTION, institutionId));
            }
        }
    }

    /**
     * Pairs each selector view id with its page position. The constants are shared across
     * instances, so selectorView holds the view from the last layout passed to setupTabSelectors.
     */
    private enum TabSelector {
        DESCRIPTION(R.id.tab_selector_info, POSITION_DESCRIPTION),
        LOCATION(R.id.tab_selector_location, POSITION_LOCATION),
        EVENTS(R.id.tab_selector_events, POSITION_EVENTS),
        PHONES(R.id.tab_selector_phones, POSITION_CALL);

        private final int imageViewRecourseId;
        private final int pageNumber;
        private View selectorView;

        private TabSelector(int imageViewRecourseId, int pageNumber) {
            this.imageViewRecourseId = imageViewRecourseId;
            this.pageNumber = pageNumber;
        }

        private int getImageViewRecourseId() {
            return imageViewRecourseId;
        }

        private int getPageNumber() {
            return pageNumber;
        }

        private View getSelectorView() {
            return selectorView;
        }

        private void setSelectorView(View selectorView) {
            this.selectorView = selectorView;
        }
    }

    /**
     * Callbacks the host activity must implement; onAttach enforces this.
     */
    public interface InstitutionDetailsFragmentListener {
        void onEventSeen();

        void onEventsSelectionChanged(boolean isSelected);

        void onFavoriteStateChanged();

        void onSuccessfulLogin();
    }
}
