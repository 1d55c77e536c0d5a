/*
 * Shows one tourism type with a title, a favorite button, a badge counting unseen tours and a
 * three-page pager (description, tours, call) switched by tab selector views. The arguments given
 * to newInstance are read in onCreateView. The description page reports loaded details through
 * onGotDetails, which fills the title, the unseen count and the favorite state from FavoriteCache,
 * and only then unlocks the favorite button. A favorite click opens a login dialog when no app id
 * is stored; otherwise it runs ToggleFavorite, whose result updates the details, the cache, the
 * button and the host. The pager adapter records live pages so the back button, tab clicks and
 * tour callbacks can reach the ToursFragment and pop its stack.
 */
package kg.mobileapps.baraktar.ui.tourism;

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
import kg.mobileapps.baraktar.model.Tour;
import kg.mobileapps.baraktar.model.TourList;
import kg.mobileapps.baraktar.model.TourismTypeDetails;
import kg.mobileapps.baraktar.spice.requests.TourismTypeDetailsRequest;
import kg.mobileapps.baraktar.ui.CallFragment;
import kg.mobileapps.baraktar.ui.LoginFragment;
import kg.mobileapps.baraktar.ui.SpiceFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class TourismDetailsFragment extends SpiceFragment implements View.OnClickListener,
    TourismTypeDescriptionFragment.OnGetTourismDescriptionListener,
    ToursFragment.OnToursFragmentStartedListener,
    LoginFragment.LoginFragmentListener {
  private static final String TAG = TourismDetailsFragment.class.getSimpleName();
  private static final String ARG_TOURISM_TYPE_ID = "tourism_type_id";
  private static final String ARG_TOURISM_TYPE_TITLE = "tourism_type_title";
  private static final String ARG_TOUR_ID = "tour_id";
  /**
   * Means no tour should be opened at start; the two-argument newInstance stores it under
   * ARG_TOUR_ID, and onCreateView and onToursFragmentStarted compare against it.
   */
  private static final long NO_EVENT = -1;

  private static final String ARG_IS_TABLET = "is_tablet";

  private long tourismTypeId;
  private long eventId;
  private boolean isTablet;
  /**
   * Set once the requested tour has been opened, so any later onToursFragmentStarted call does not
   * open it again.
   */
  private boolean isEventAlreadyShown;
  /**
   * True while the tours tab is selected; the phone back button then tries to pop the tours stack
   * before finishing the activity.
   */
  private boolean isEventsSelected;

  private TextView titleTextView;
  private TextView toursCountTextView;
  private ViewPager pager;
  private ScreenSlidePagerAdapter pagerAdapter;
  private ImageButton isFavoriteImageButton;
  /**
   * Starts true so favorite clicks are ignored until onGotDetails or ToggleFavorite's
   * onPostExecute clears it; ToggleFavorite sets it again while its request runs.
   */
  private boolean isFavoriteUpdating = true;
  private TourismDetailsFragmentListener listener;
  private ImageButton backButton;
  private TourList tours;
  private TourismTypeDetails details;

  private static final int POSITION_DESCRIPTION = 0;
  private static final int POSITION_TOURS = 1;
  private static final int POSITION_CALL = 2;

  /**
   * Filled in setupTabSelectors, which onCreateView calls; onClick walks this array, so it needs
   * the view to have been created first.
   */
  private TabSelector[] tabSelectors;

  /**
   * Same as the four-argument form with no tour preselected.
   */
  public static TourismDetailsFragment newInstance(long id, String title, boolean isTablet) {
    return newInstance(id, title, NO_EVENT, isTablet);
  }

  /**
   * eventId names the tour to open once the tours page starts; pass NO_EVENT for none.
   */
  public static TourismDetailsFragment newInstance(long id, String title, long eventId,
                                                   boolean isTablet) {
    Ln.d(TAG, "id = " + id);
    Bundle args = new Bundle(5);
    args.putLong(ARG_TOURISM_TYPE_ID, id);
    args.putString(ARG_TOURISM_TYPE_TITLE, title);
    args.putLong(ARG_TOUR_ID, eventId);
    args.putBoolean(ARG_IS_TABLET, isTablet);

    TourismDetailsFragment fragment = new TourismDetailsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The host activity receives login, favorite, tour-seen and tab changes, so the cast fails
      // at attach time when it does not implement the listener.
      listener = (TourismDetailsFragmentListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement " +
          TourismDetailsFragmentListener.class.getSimpleName());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_tourism_details, null);

    toursCountTextView = (TextView) view.findViewById(R.id.tours_count);

    // The arguments are read here, not in onCreate, so they are read again each time the view is
    // rebuilt.
    tourismTypeId = getArguments().getLong(ARG_TOURISM_TYPE_ID);
    Ln.d(TAG, "onCreateView: id = " + tourismTypeId);
    String tourismTypeTitle = getArguments().getString(ARG_TOURISM_TYPE_TITLE);
    eventId = getArguments().getLong(ARG_TOUR_ID);
    isTablet = getArguments().getBoolean(ARG_IS_TABLET);

    titleTextView = (TextView) view.findViewById(R.id.title);
    titleTextView.setText(tourismTypeTitle);
    pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
    pager = (ViewPager) view.findViewById(R.id.pager);
    // A limit of 5 exceeds the 3 pages, so every page stays instantiated once created and
    // getRegisteredFragment(POSITION_TOURS) keeps finding the tours page.
    pager.setOffscreenPageLimit(5);
    pager.setAdapter(pagerAdapter);

    isFavoriteImageButton = (ImageButton) view.findViewById(R.id.favorite);
    isFavoriteImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks are dropped until details arrive and while a toggle request is in flight.
        if (!isFavoriteUpdating) {
          String appId = PreferenceHelper.getAppId();
          // An empty app id means no login yet; the dialog reports back through
          // onLoginSuccessfully or onLoginCancelled because this fragment is passed to it.
          if (TextUtils.isEmpty(appId)) {
            LoginFragment loginFragment = LoginFragment.newInstance(TourismDetailsFragment.this);
            loginFragment.setCancelable(false);
            loginFragment.show(getActivity().getSupportFragmentManager(), "dialog");
          } else {
            // The button state flips right away, before the server answers. onPostExecute
            // overwrites it on MARKED or UNMARKED; on UNCHANGED it flips back.
            boolean isAddedToFavorites = !v.isSelected();
            toggleFavorite();
            v.setSelected(isAddedToFavorites);
          }
        }
      }
    });

    backButton = (ImageButton) view.findViewById(R.id.back_button);
    // On phones back finishes the activity with a slide animation, unless the tours tab is open
    // and its stack can be popped.
    if (!isTablet) {
      backButton.setVisibility(View.VISIBLE);

      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!isEventsSelected) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
          } else {
            ToursFragment toursFragment =
                (ToursFragment) pagerAdapter.getRegisteredFragment(POSITION_TOURS);
            // popStack returns true when it closed a tour; the activity finishes only when nothing
            // was popped, and nothing happens if the tours page is not registered.
            if (toursFragment != null && !toursFragment.popStack()) {
              getActivity().finish();
              getActivity().overridePendingTransition(R.anim.slide_in_from_left,
                  R.anim.slide_out_to_right);
            }
          }
        }
      });
    } else {
      // On tablets back only closes an open tour and hides itself; onTourOpened shows it again.
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          closeTourDetailsIfOpened();
          backButton.setVisibility(View.INVISIBLE);
        }
      });

      // A preselected tour will be opened by onToursFragmentStarted, so the back button is visible
      // from the start.
      if (eventId != NO_EVENT) {
        backButton.setVisibility(View.VISIBLE);
      }
    }

    setupTabSelectors(view);

    return view;
  }


  /**
   * Reads the app id again; the click handler calls this only after checking that it is non-empty.
   */
  private void toggleFavorite() {
    String appId = PreferenceHelper.getAppId();
    new ToggleFavorite(tourismTypeId, appId).execute();
  }


  /**
   * Asks the server to toggle the favorite and maps the reply to a FavoriteState. Every failure
   * path yields UNCHANGED, so the cache stays and the button shows it again.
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
      isFavoriteUpdating = true;
    }

    @Override
    protected FavoriteState doInBackground(Void... params) {
      // Locale.US keeps %d in ASCII digits whatever the device locale is.
      String url =
          String.format(Locale.US, "https://navigator.example/%s/tourism_types/%d/mark_as_favourite.json",
              appId, id);
      try {
        // Connect timeout is 5000 ms; a timeout or any other exception reaches the outer catch and
        // yields UNCHANGED.
        HttpRequest request = HttpRequest.get(url).connectTimeout(5000);
        // Any status other than HTTP_OK leaves the favorite unchanged.
        if (request.code() == HttpURLConnection.HTTP_OK) {
          try {
            // A reply with no status key is read as "unmarked": for example {} becomes UNMARKED
            // and clears the favorite.
            String status = new JSONObject(request.body()).optString("status", "unmarked");

            return FavoriteState.fromString(status);
          } catch (JSONException e) {
            Ln.e(TAG, "Can't parse body = " + request.body(), e);
            return FavoriteState.UNCHANGED;
          }
        } else {
          return FavoriteState.UNCHANGED;
        }
      } catch (Exception e) {
        Ln.e(TAG, "Can't load url = " + url, e);
        return FavoriteState.UNCHANGED;
      }
    }

    @Override
    protected void onPostExecute(FavoriteState favoriteState) {
      Ln.d(TAG, "favoriteState = " + favoriteState);
      // The button is unlocked again whatever the outcome.
      isFavoriteUpdating = false;
      // On MARKED or UNMARKED the details object from onGotDetails, the shared FavoriteCache and
      // the button are all updated, and the host is told so it can refresh.
      if (favoriteState == FavoriteState.MARKED) {
        Ln.d(TAG, "details = " + details.hashCode());
        details.setFavorite(true);
        FavoriteCache.instance.setFavorite(FavoriteCache.Type.TOURISM, tourismTypeId,
            true);
        isFavoriteImageButton.setSelected(true);
        listener.onFavoriteStateChanged();
      } else if (favoriteState == FavoriteState.UNMARKED) {
        details.setFavorite(false);
        FavoriteCache.instance.setFavorite(FavoriteCache.Type.TOURISM, tourismTypeId,
            false);
        isFavoriteImageButton.setSelected(false);
        listener.onFavoriteStateChanged();
      } else {
        // ToggleFavorite did not touch FavoriteCache, so reading it restores the state from before
        // the click.
        isFavoriteImageButton.setSelected(FavoriteCache.instance.isFavorite(FavoriteCache.Type.TOURISM, tourismTypeId));
      }
    }
  }

  /**
   * Used after login to refresh the button from details fetched with the new app id; a failure
   * leaves the button as it is.
   */
  private class FavoriteDetailsRequestListener
      implements RequestListener<TourismTypeDetails> {
    @Override
    public void onRequestFailure(SpiceException spiceException) {
    }

    @Override
    public void onRequestSuccess(TourismTypeDetails tourismTypeDetails) {
      if (tourismTypeDetails != null) {
        isFavoriteImageButton.setSelected(tourismTypeDetails.isFavorite());
      }
    }
  }

  /**
   * Unlike closeTourDetailsIfOpened, this also hides the back button, even when no tour was open.
   */
  public boolean closeTourDetails() {
    boolean result = closeTourDetailsIfOpened();
    backButton.setVisibility(View.INVISIBLE);

    return result;
  }

  /**
   * Returns true only when the tours page exists and popStack closed a tour; false means nothing
   * was open.
   */
  public boolean closeTourDetailsIfOpened() {
    ToursFragment toursFragment =
        (ToursFragment) pagerAdapter.getRegisteredFragment(POSITION_TOURS);
    return toursFragment != null && toursFragment.popStack();
  }

  /**
   * DESCRIPTION starts selected to match the pager's first page; onClick matches tabs by view id,
   * not by array index.
   */
  private void setupTabSelectors(View view) {
    tabSelectors = new TabSelector[] {
        TabSelector.DESCRIPTION,
        TabSelector.TOURS,
        TabSelector.PHONES
    };

    for (TabSelector tabSelector : tabSelectors) {
      // Enum constants are single shared objects, so each onCreateView overwrites the selector
      // view stored by any earlier fragment instance.
      View selector = view.findViewById(tabSelector.getImageViewRecourseId());
      tabSelector.setSelectorView(selector);

      if (tabSelector == TabSelector.DESCRIPTION) {
        selector.setSelected(true);
      }

      // Every tab view routes to this fragment's onClick.
      selector.setOnClickListener(this);
    }
  }

  /**
   * Called by the description page once the type details are loaded.
   */
  @Override
  public void onGotDetails(TourismTypeDetails details) {
    this.details = details;

    // When the view is already gone, only the details reference is kept.
    if (!isViewDestroyed) {
      titleTextView.setText(details.getName());
      tours = details.getTours();
      updateToursCount();

      // From here on favorite clicks are accepted.
      isFavoriteUpdating = false;

      Ln.d(TAG, "details = " + details.hashCode());

      // The button state comes from FavoriteCache, keyed by the id in the details, not from the
      // favorite flag in the details.
      isFavoriteImageButton.setSelected(FavoriteCache.instance.isFavorite(FavoriteCache.Type.TOURISM,
          details.getId()));
    }
  }

  /**
   * Counts tours the activity has not marked as seen: 5 tours with 2 seen gives 3. Without a tour
   * list the badge is left as it is.
   */
  private void updateToursCount() {
    int newToursCount = 0;
    if (tours != null) {
      for (Tour tour : tours) {
        if (!tour.isSeen(getActivity())) {
          newToursCount++;
        }
      }

      setEventsCount(newToursCount);
    }
  }


  /**
   * The text is always set, but a count of zero hides the badge.
   */
  public void setEventsCount(int count) {
    if (!isViewDestroyed) {
      toursCountTextView.setText(Integer.toString(count));
      if (count == 0) {
        toursCountTextView.setVisibility(View.INVISIBLE);
      } else {
        toursCountTextView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onToursFragmentStarted() {
    if (!isViewDestroyed) {
      // select events
      if (eventId != NO_EVENT && !isEventAlreadyShown) {
        ToursFragment toursFragment =
            (ToursFragment) pagerAdapter.getRegisteredFragment(POSITION_TOURS);
        if (toursFragment != null) {
          toursFragment.onItemClicked(eventId);
          onClick(TabSelector.TOURS.getSelectorView());
          isEventAlreadyShown = true;
        }
      }
    }
  }

  /**
   * Opening a tour may mark it seen, so the unseen count is recomputed before the host is told.
   */
  @Override
  public void onTourOpened() {
    updateToursCount();
    if (isTablet) {
      backButton.setVisibility(View.VISIBLE);
    }

    listener.onTourSeen();
  }

  @Override
  public void onTourClosed() {
    if (isTablet) {
      backButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onLoginCancelled() {
  }

  /**
   * The host is told first; then details are fetched through the spice manager, cached for one day
   * under a key built from locale, type id and app id, and used only to set the favorite button.
   * The local isTablet here comes from the configuration and hides the field.
   */
  @Override
  public void onLoginSuccessfully() {
    listener.onSuccessfulLogin();

    boolean isTablet = ConfigurationHelper.isTablet(getActivity());
    String appId = PreferenceHelper.getAppId();
    AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());

    getSpicedActivity().getNetworkSpiceManager().execute(
        new TourismTypeDetailsRequest(tourismTypeId, isTablet, appId, locale),
        "tourism" + locale + tourismTypeId + appId,
        DurationInMillis.ONE_DAY, new FavoriteDetailsRequestListener()
    );
  }

  /**
   * Selects the clicked tab, deselects the others and jumps to its page without animation; leaving
   * the tours tab also closes any open tour.
   */
  @Override
  public void onClick(View v) {
    for (TabSelector tabSelector : tabSelectors) {
      if (v.getId() == tabSelector.getImageViewRecourseId()) {
        tabSelector.getSelectorView().setSelected(true);
        pager.setCurrentItem(tabSelector.getPageNumber(), false);

        if (tabSelector.getPageNumber() == POSITION_TOURS) {
          isEventsSelected = true;
        } else {
          isEventsSelected = false;
          closeTourDetailsIfOpened();
          if (isTablet) {
            backButton.setVisibility(View.INVISIBLE);
          }
        }

        // Runs for the matched tab even when it was already selected.
        listener.onToursSelectionChanged(isEventsSelected);
      } else {
        tabSelector.getSelectorView().setSelected(false);
      }
    }
  }

  public interface TourismDetailsFragmentListener {
    void onSuccessfulLogin();

    void onFavoriteStateChanged();

    void onTourSeen();

    void onToursSelectionChanged(boolean isToursSelected);
  }


  /**
   * registeredFragments holds pages between instantiateItem and destroyItem, so this fragment can
   * reach live child pages; a page never instantiated returns null.
   */
  private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public ScreenSlidePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Only positions 0 to 2 are requested while getCount returns 3, so the default branch is not
     * reached.
     */
    @Override
    public Fragment getItem(int position) {
      Fragment fragment;

      Ln.d(TAG, "getItem: id = " + tourismTypeId);

      switch (position) {
        case POSITION_DESCRIPTION:
          fragment = TourismTypeDescriptionFragment.newInstance(tourismTypeId);
          break;

        case POSITION_TOURS:
          fragment = ToursFragment.newInstance(tourismTypeId);
          break;

        case POSITION_CALL:
          fragment = CallFragment.newInstance(CallFragment.Type.TOURISM, tourismTypeId);
          break;

        default:
          fragment = new CallFragment();
      }

      return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // super may hand back a page restored by the FragmentManager without calling getItem, so
      // recording here covers both new and restored pages.
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      registeredFragments.put(position, fragment);
      return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      registeredFragments.remove(position);
      super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
      return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
      return 3;
    }
  }

  /**
   * UNCHANGED covers both an unknown status and every failure in ToggleFavorite.
   */
  enum FavoriteState {
    UNCHANGED, MARKED, UNMARKED;

    static FavoriteState fromString(String string) {
      // "marked" gives MARKED and "unmarked" gives UNMARKED; null or any other text gives
      // UNCHANGED, and calling equals on the literals makes null input harmless.
      return "unmarked".equals(string) ? UNMARKED : "marked".equals(string) ? MARKED : UNCHANGED;
    }
  }

  /**
   * Links each tab's clickable view id to its pager position; selectorView is filled in by
   * setupTabSelectors.
   */
  private enum TabSelector {
    DESCRIPTION(R.id.tab_selector_info, POSITION_DESCRIPTION),
    TOURS(R.id.tab_selector_tours, POSITION_TOURS),
    PHONES(R.id.tab_selector_phones, POSITION_CALL);

    private final int imageViewRecourseId;
    private final int pageNumber;

    private View selectorView;

    TabSelector(int imageViewRecourseId, int pageNumber) {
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
}
