/*
 * Drives the tablet home screen: a fixed left menu, up to three sliding panes to its right
 * (container1, container2 and a details pane), and a search form, city marker and emergency pane
 * on the main window. Every menu click, list click, search, holiday press and Back press is
 * forwarded to the current strategy object. That strategy animates panes in or out, swaps
 * fragments into them, and replaces itself with the strategy for the resulting layout. Four
 * strategies stand for the four layouts: main window, one pane, two panes, and list with details.
 * All slide and fade animations share one listener that raises isAnimationRunning while they play,
 * and every strategy handler ignores input while it is set, so a new transition does not start on
 * top of a running one.
 */
package kg.mobileapps.baraktar.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.util.ArrayList;
import java.util.List;

import kg.mobileapps.baraktar.GCMIntentService;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.TabletStrategy;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.City;
import kg.mobileapps.baraktar.spice.requests.TaxiListRequest;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsFragment;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsFragmentStub;
import kg.mobileapps.baraktar.ui.tourism.TourismDetailsFragment;
import kg.mobileapps.baraktar.ui.tourism.TourismTypeListFragment;

/**
 * Implements the listener interface of each fragment it hosts, so those fragments report clicks
 * and state changes here; most of these callbacks only forward to strategy.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TabletMainActivity extends BaseTabletActivity implements SearchFormFragment.SearchFormFragmentListener,
        SubcategoryListFragment.SubcategoryListFragmentListener, InstitutionListFragment.InstitutionListFragmentListener,
        PosterFragment.OnEventClickListener, SearchResultListFragment.SearchResultListFragmentListener,
        InstitutionDetailsFragment.InstitutionDetailsFragmentListener, LoginFragment.LoginFragmentListener,
        FavoriteListFragment.ListFragmentListener, TourismTypeListFragment.TourismTypeListFragmentListener,
        TourismDetailsFragment.TourismDetailsFragmentListener {

    private static final String TAG = TabletMainActivity.class.getSimpleName();

    /**
     * Intent extras read in onCreate; when EXTRA_EVENT_ID is present the activity opens straight
     * into that institution's details, with the event id passed on.
     */
    public static final String EXTRA_EVENT_ID = "extra_event_id";
    public static final String EXTRA_INSTITUTION_ID = "extra_institution_id";

    /**
     * Menu item codes. HOME is the row that setupMenu adds first, FAVORITES and POSTER are matched
     * by their negative values, and every code above HOME is a category whose subcategory list
     * opens in container1.
     */
    public static final int FAVORITES = -2;
    public static final int POSTER = -1;
    /**
     * Sentinel for no selected event. It is the default when reading EXTRA_EVENT_ID, and the
     * details overloads that take no event id pass it on; it is compared against long event ids.
     */
    public static final int NO_EVENT = -1;
    public static final int HOME = 0;

    /**
     * Sizes in dp, converted with ConfigurationHelper.dipsToPixels. container1 rests at
     * LEFT_MENU_WIDTH, while container2 and the details pane rest at LEFT_MENU_WIDTH + PANE_WIDTH,
     * which is 451 dp.
     */
    public static final int LEFT_MENU_WIDTH = 131;
    public static final int PANE_WIDTH = 320;

    private static final int MILLISECONDS_PER_PANE_WIDTH = 100;

    /**
     * Floating pane holding a CallFragment with emergency numbers, repositioned next to the point
     * passed to onEmergencyButtonClicked.
     */
    private FrameLayout emergencyPane;

    private TextView cityMarker;

    /**
     * Written only by animatorListener and read by every strategy handler before it acts, so
     * clicks and Back presses made during a transition are dropped.
     */
    private boolean isAnimationRunning;

    /**
     * Toggled by onEmergencyButtonClicked and cleared by hideEmergencyPane, so a second press of
     * the emergency button fades the pane out.
     */
    private boolean emergencyPaneIsVisible;

    /**
     * Menu row whose selector image is highlighted. It starts as the Home row and is read and
     * replaced by every menu button's click handler.
     */
    private LinearLayout selectedMenuItem;

    /**
     * One left-menu entry. Its code decides what the strategies do when it is clicked and, for
     * categories, which subcategories load.
     */
    public static class Item {
        String title;
        int iconRes;
        int code;
        Item(String title, int iconRes, int code) {
            this.title = title;
            this.iconRes = iconRes;
            this.code = code;
        }
    }

    /**
     * Set as the tag of each inflated menu row, so a click handler can get from the row back to
     * its item and selector image.
     */
    class Holder {
        final Item item;
        final ImageView selector;
        final Button menuButton;
        Holder(Item item, ImageView selector, Button menuButton) {
            this.item = item;
            this.selector = selector;
            this.menuButton = menuButton;
        }
    }

    /**
     * Search form declared in the activity layout. It is hidden with a fade when leaving the main
     * window and shown again by showMainWindow; it is never replaced.
     */
    private Fragment searchFormFragment;

    /**
     * Fragments last placed in the panes. They stay set after their pane is hidden, so callbacks
     * such as onFavoriteStateChanged also refresh lists that are off screen. Only the two details
     * fragments are ever set back to null.
     */
    private PosterFragment posterFragment;
    private SubcategoryListFragment subcategoryListFragment;
    private InstitutionListFragment institutionListFragment;
    private SearchResultListFragment searchResultListFragment;
    private InstitutionDetailsFragment institutionDetailsFragment;
    private TourismDetailsFragment tourismDetailsFragment;
    private FavoriteListFragment favoriteListFragment;
    private TourismTypeListFragment tourismTypeListFragment;

    /**
     * Added to every animator and AnimatorSet this class starts, so isAnimationRunning is true
     * from a transition's start until its end.
     */
    public Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            isAnimationRunning = false;
            Ln.d(TAG, "onAnimationEnd");
        }

        @Override
        public void onAnimationStart(Animator animation) {
            isAnimationRunning = true;
            Ln.d(TAG, "onAnimationStart");
        }
    };

    /**
     * Current screen state. It starts as the main window, and each strategy method assigns the
     * next one. Listeners read this field at the moment they fire, as the pane back button in
     * moveContainersAndShowDetails does, so they always reach the current strategy.
     */
    private TabletStrategy strategy = new MainWindowStrategy();

    /**
     * Kept from setupMenu so code can simulate menu clicks: homeButton for Back from one pane and
     * for a cancelled login, favoritesButton when the activity opens from an event.
     */
    private Button favoritesButton;
    private Button homeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tablet);

        emergencyPane = (FrameLayout) findViewById(R.id.emergency_pane);
        cityMarker = (TextView) findViewById(R.id.city_marker);
        // Without a selected city the marker keeps the text from its layout.
        if (PreferenceHelper.isCitySelected()) {
            cityMarker.setText(PreferenceHelper.getCityName(ConfigurationHelper.getLocale(this)));
        }
        cityMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showCityChooserDialog is inherited; the chosen city comes back through
                // onSelectedOption.
                showCityChooserDialog();
            }
        });

        searchFormFragment = getSupportFragmentManager().findFragmentById(R.id.search_form);

        setupBackground();
        // setupMenu must run before the event check below, because it assigns the favoritesButton
        // that performClick uses.
        setupMenu();
        setupViewHierarchyForDismissingSoftKeyboardOnClickOutsideOfEditText(findViewById(android.R.id.content));

        long eventId = getIntent().getLongExtra(EXTRA_EVENT_ID, NO_EVENT);
        // Falls back to institution 1 when only the event id was supplied.
        long institutionId = getIntent().getLongExtra(EXTRA_INSTITUTION_ID, 1L);
        if (eventId != NO_EVENT) {
            // The click goes through the menu handler while the strategy is still
            // MainWindowStrategy. That strategy hides the search form, emergency pane and city
            // marker and opens favorites, or opens the login dialog when no app id is stored. The
            // details pane then slides in over that, and the strategy is replaced last, so the
            // first Back press closes only the details.
            favoritesButton.performClick();
            showInstitutionDetails("", institutionId, eventId);
            strategy = new ListAndDetailsStrategy(Type.FROM_EVENTS);
        }

    }

    @Override
    public void onBackPressed() {
        // Routes the hardware Back key to the current strategy; of the strategies here, only
        // MainWindowStrategy passes it on to the inherited handling.
        strategy.onBackButtonPressed();
    }

    /**
     * Closes the details pane back to a single list pane. It slides the pane out, clears the
     * highlighted row in each list that may have opened it, and switches to OnePaneStrategy at
     * once, while the slide is still running.
     */
    private void hideDetails() {
        animateDetailsRemoval();

        if (posterFragment != null) {
            posterFragment.clearChoices();
        }
        if (favoriteListFragment != null) {
            favoriteListFragment.clearChoices();
        }
        if (searchResultListFragment != null) {
            searchResultListFragment.clearChoices();
        }
        if (tourismTypeListFragment != null) {
            tourismTypeListFragment.clearChoices();
        }

        strategy = new OnePaneStrategy();
    }

    private void animateDetailsRemoval() {
        // Slide out details container
        View detailsContainer = findViewById(R.id.container_details);
        Display display = getWindowManager().getDefaultDisplay();
        int endPosition = display.getWidth();
        // With a single value the animator starts from the container's current x. No setDuration
        // is called, so it runs for the ValueAnimator default of 300 ms, and the container and its
        // fragments are dropped only when it ends.
        ObjectAnimator detailsContainerAnimator = ObjectAnimator.ofFloat(detailsContainer, "x", endPosition);
        detailsContainerAnimator.addListener(animatorListener);
        detailsContainerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideDetailsContainer();
            }
        });
        detailsContainerAnimator.start();
    }

    /**
     * Handles Back from details opened out of an institution list. It restores the two-pane layout
     * and unchecks the institution row that opened the details.
     */
    private void hideDetailsAndShowSubcategoryList() {
        animateContainersAndHideDetails();

        // Uncheck marked list item
        if (institutionListFragment != null) {
            institutionListFragment.clearChoices();
        }

        strategy = new TwoPanesStrategy();
    }

    private void animateSecondContainerRemoval() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        View containerView = findViewById(R.id.container2);

        // The start x equals where showInstitutionList parked the pane (451 dp), and the slide
        // ends at the right screen edge. When it ends the pane becomes invisible, but its fragment
        // stays attached until the pane is filled again.
        int xPosition = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH + PANE_WIDTH);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(containerView, "x", xPosition, width);
        int duration = getDurationForDisplacement(xPosition, width);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideSecondContainer();
            }
        });
        objectAnimator.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These calls run on every start, not only on creation, so the checks, the push
        // registration and the taxi preload repeat after the activity returns from the background.
        checkGooglePlayServicesAvailability();
        GCMIntentService.registerForPushNotifications(this);
        preloadTaxiList();
    }

    private void preloadTaxiList() {
        String cityExternalId = PreferenceHelper.getCityExternalId();
        // Results are cached under a per-city key for one hour, so switching city
        // never reuses another city's taxi list.
        getNetworkSpiceManager().execute(new TaxiListRequest(cityExternalId), "taxi" + cityExternalId, DurationInMillis.ONE_HOUR, null);
    }

    /**
     * Builds the left menu from three parallel resource arrays plus a leading Home row. Each row
     * gets height 0 and weight 1, so all rows share the menu height equally.
     */
    private void setupMenu() {
        String[] titles = getResources().getStringArray(R.array.drawer_item_titles);
        int[] codes = getResources().getIntArray(R.array.drawer_item_codes);
        TypedArray iconsTypedArray = getResources().obtainTypedArray(R.array.drawer_item_icons);
        List<Item> items = new ArrayList<>();
        Item home = new Item(getString(R.string.app_name), R.drawable.icon_home, HOME);
        items.add(home);
        // codes and icons are indexed by the same i as titles, so both arrays must be at least as
        // long as drawer_item_titles; a missing icon resource falls back to icon_trade.
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            int iconResId = iconsTypedArray.getResourceId(i, R.drawable.icon_trade);
            int code = codes[i];
            items.add(new Item(title, iconResId, code));
        }
        // The TypedArray is recycled once the ids are read; the int ids copied into each Item stay
        // usable.
        iconsTypedArray.recycle();

        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.left_menu);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        for (int i = 0; i < items.size(); i++) {
            final Item item = items.get(i);
            // Inflated without a parent, so the row's own root layout params are not applied;
            // layoutParams takes over when the row is added below.
            LinearLayout menuItem = (LinearLayout) getLayoutInflater().inflate(R.layout.tablet_menu_row_item, null);

            ImageView selectorImageView = (ImageView)menuItem.findViewById(R.id.selector);

            Button button = (Button)menuItem.findViewById(R.id.menu_button);
            button.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
            button.setText(item.title);
            // The button's tag is its row and the row's tag is the Holder. This chain is how the
            // shared click handler finds what was clicked.
            button.setTag(menuItem);

            Holder holder = new Holder(item, selectorImageView, button);

            menuItem.setTag(holder);

            // Home starts selected, matching the main window shown at launch.
            if (item.code == HOME) {
                selectorImageView.setSelected(true);
                selectedMenuItem = menuItem;

                homeButton = button;
            } else if (item.code == FAVORITES) {
                favoritesButton = button;
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout menuItem = (LinearLayout) v.getTag();
                    Holder selectedHolder = (Holder) selectedMenuItem.getTag();
                    // Clicking the row that is already selected does nothing, except for Home,
                    // which is always dispatched. Example: after a search from the main window,
                    // Home is still the selected row; Back in OnePaneStrategy clicks homeButton,
                    // and this test still lets that click reach the strategy.
                    if (selectedMenuItem != menuItem || selectedHolder.item.code == HOME) {
                        // Reset old menu item
                        selectedHolder.selector.setSelected(false);

                        Holder clickedHolder = (Holder)menuItem.getTag();

                        clickedHolder.selector.setSelected(true);
                        selectedMenuItem = menuItem;

                        // The highlight moves before the strategy runs, so it moves even when the
                        // strategy drops the click because an animation is running.
                        strategy.onMenuItemSelected(clickedHolder.item);
                    }
                }
            });

            // Add menu item to the layout
            menuLayout.addView(menuItem, layoutParams);
        }
    }

    @Override
    public void onSubcategoryItemClicked(String name, long subcategoryId) {
        strategy.onSubcategorySelected(name, subcategoryId);
    }

    @Override
    public void onInstitutionItemClicked(String name, long institutionId) {
        strategy.onInstitutionSelected(name, institutionId);
    }

    @Override
    public void onEventClickListener(long eventId, long institutionId, String name) {
        strategy.onEventSelected(name, institutionId, eventId);
    }

    @Override
    public void onSearchFocused() {
        // Focusing the search field fades the emergency pane out; the fade runs even if the pane
        // is already hidden.
        hideEmergencyPane();
    }

    @Override
    public void onSearchRequested(String q, Location location) {
        // Null or empty queries stop here, so a strategy never receives a blank query through this
        // callback.
        if (!TextUtils.isEmpty(q)) {
            strategy.onSearchRequest(q, location);
        }
    }

    /**
     * Places the pane centred horizontally on x with its bottom edge 10 dp below y, then fades it
     * in. A press while it is visible takes the else branch and fades it out instead.
     */
    @Override
    public void onEmergencyButtonClicked(int x, int y) {
        if (!emergencyPaneIsVisible) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)emergencyPane.getLayoutParams();
            int margin = ConfigurationHelper.dipsToPixels(this, 10);
            // Example: a 200 by 300 px pane, x = 500, y = 400 and a 15 px margin give left 400 and
            // top 115, so the pane's bottom sits at 415.
            layoutParams.setMargins(x - emergencyPane.getWidth() / 2, y - emergencyPane.getHeight() + margin, 0, 0);
            emergencyPane.setLayoutParams(layoutParams);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(emergencyPane, "alpha", 0, 1);
            objectAnimator.addListener(animatorListener);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The pane becomes visible and gets a fresh CallFragment at the start of the
                    // fade, replacing any previous one each time it opens.
                    emergencyPane.setVisibility(View.VISIBLE);
                    CallFragment callFragment = CallFragment.newInstance(R.array.emergency_numbers, R.array.emergency_titles);
                    // commitAllowingStateLoss lets transactions run from animation callbacks even
                    // after the activity state has been saved; the trade-off is that the change is
                    // missing if that saved state is restored.
                    getSupportFragmentManager().beginTransaction().replace(R.id.emergency_pane, callFragment).commitAllowingStateLoss();
                }
            });
            objectAnimator.start();

            // Set at once rather than when the fade ends, so a quick second press already takes
            // the hide path.
            emergencyPaneIsVisible = true;
        } else {
            hideEmergencyPane();
        }
    }

    @Override
    public void onHolidayClicked() {
        strategy.onHolidayButtonPressed();
    }

    private void hideEmergencyPane() {
        // The flag is cleared immediately, while the fade-out is still running.
        hideView(emergencyPane);
        emergencyPaneIsVisible = false;
    }

    private void hideCitySelector() {
        hideView(cityMarker);
    }

    /**
     * Fades the view to transparent and then sets it INVISIBLE, which keeps its layout space. The
     * show methods start their fades from alpha 0, which undoes this.
     */
    private void hideView(final View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        objectAnimator.addListener(animatorListener);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        objectAnimator.start();
    }

    /**
     * This pattern is shared by every single-pane show method. It sets container1's title and
     * makes the pane visible, then slides it over 200 ms from the right screen edge to
     * LEFT_MENU_WIDTH. The new fragment goes in at the start of the animation, so it is already in
     * place during the slide.
     */
    private void showPoster() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        View containerView = findViewById(R.id.container1);

        TextView titleTextView = (TextView) containerView.findViewById(R.id.title);
        titleTextView.setText(R.string.poster);

        containerView.setVisibility(View.VISIBLE);

        int xPosition = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(containerView, "x", width, xPosition);
        int duration = getDurationForDisplacement(width, xPosition);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A new PosterFragment is created each time, and the field is reassigned so
                // onEventSeen refreshes the visible one.
                posterFragment = PosterFragment.newInstance(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container1, posterFragment).commitAllowingStateLoss();
            }
        });
        objectAnimator.start();
    }

    private void showMainWindow() {
        // Only shows the search form with a fade and brings the city marker back; it does not
        // touch the panes.
        getSupportFragmentManager().beginTransaction().show(searchFormFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
        showCitySelector();
    }

    private void showCitySelector() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(cityMarker, "alpha", 0, 1);
        objectAnimator.addListener(animatorListener);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible when the fade starts, undoing the INVISIBLE left by hideView, so
                // the fade from 0 is seen.
                cityMarker.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
    }

    /**
     * Instant: there is no animation and no fragment removal, so the next show call simply
     * replaces the fragment inside.
     */
    private void hideFirstContainer() {
        View container1 = findViewById(R.id.container1);
        container1.setVisibility(View.INVISIBLE);
    }

    private void hideSecondContainer() {
        View containerView = findViewById(R.id.container2);
        containerView.setVisibility(View.INVISIBLE);
    }

    /**
     * item.code is handed to SubcategoryListFragment as the category; the strategies call this
     * only for codes above HOME.
     */
    private void showSubcategoryList(final Item item) {
        Ln.d(TAG, "showSubcategoryList: start");
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        View containerView = findViewById(R.id.container1);

        TextView titleTextView = (TextView) containerView.findViewById(R.id.title);
        titleTextView.setText(item.title);

        containerView.setVisibility(View.VISIBLE);

        int xPosition = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(containerView, "x", width, xPosition);
        int duration = getDurationForDisplacement(width, xPosition);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                subcategoryListFragment = SubcategoryListFragment.newInstance(item.code, true);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container1, subcategoryListFragment).commitAllowingStateLoss();
            }
        });
        objectAnimator.start();
        Ln.d(TAG, "showSubcategoryList: end");
    }

    /**
     * Slides container2 in from the right edge to 451 dp, beside container1. Its back button stays
     * hidden here; moveContainersAndShowDetails shows it once the panes shift left.
     */
    private void showInstitutionList(final String name, final long id) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        View containerView = findViewById(R.id.container2);

        View backButtonView = containerView.findViewById(R.id.back_button);
        backButtonView.setVisibility(View.INVISIBLE);

        TextView titleTextView = (TextView) containerView.findViewById(R.id.title);
        titleTextView.setText(name);

        containerView.setVisibility(View.VISIBLE);

        int xPosition = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH + PANE_WIDTH);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(containerView, "x", width, xPosition);
        int duration = getDurationForDisplacement(width, xPosition);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                institutionListFragment = InstitutionListFragment.newInstance(id, true);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container2, institutionListFragment).commitAllowingStateLoss();
            }
        });
        objectAnimator.start();
    }

    /**
     * Same slide as showPoster. The query and location go unchanged to the results fragment, which
     * is created when the animation starts.
     */
    private void showSearchResultsFragment(final String q, final Location location) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        View containerView = findViewById(R.id.container1);

        TextView titleTextView = (TextView) containerView.findViewById(R.id.title);
        titleTextView.setText(R.string.search_results);

        containerView.setVisibility(View.VISIBLE);

        int xPosition = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(containerView, "x", width, xPosition);
        int duration = getDurationForDisplacement(width, xPosition);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                searchResultListFragment = SearchResultListFragment.newInstance(q, true, location);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container1, searchResultListFragment).commitAllowingStateLoss();
            }
        });
        objectAnimator.start();
    }

    @Override
    public void onEventsSelectionChanged(boolean isEventsSelected) {

    }

    @Override
    public void onToursSelectionChanged(boolean isToursSelected) {

    }

    /**
     * Refreshes every list fragment created so far, including hidden ones, with false for the two
     * lists whose invalidateList takes a flag; posterFragment and subcategoryListFragment are not
     * touched.
     */
    @Override
    public void onFavoriteStateChanged() {
        if (institutionListFragment != null) {
            institutionListFragment.invalidateList(false);
        }
        if (searchResultListFragment != null) {
            searchResultListFragment.invalidateList(false);
        }
        if (favoriteListFragment != null) {
            favoriteListFragment.invalidateList();
        }
        if (tourismTypeListFragment != null) {
            tourismTypeListFragment.invalidateList();
        }
    }

    /**
     * Same refresh as onFavoriteStateChanged, except that the institution and search result lists
     * get true.
     */
    @Override
    public void onSuccessfulLogin() {
        if (institutionListFragment != null) {
            institutionListFragment.invalidateList(true);
        }
        if (searchResultListFragment != null) {
            searchResultListFragment.invalidateList(true);
        }
        if (favoriteListFragment != null) {
            favoriteListFragment.invalidateList();
        }
        if (tourismTypeListFragment != null) {
            tourismTypeListFragment.invalidateList();
        }
    }

    @Override
    public void onTourSeen() {

    }

    @Override
    public void onEventSeen() {
        // Logs whether the callback arrived on the main thread before refreshing the poster list;
        // the check only affects the log.
        if (posterFragment != null) {
            Ln.d(TAG, "poster fragment");
            boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
            Ln.d(TAG, "isMainThread = " + isMainThread);
            posterFragment.invalidateList();
        }
    }

    @Override
    public void onLoginCancelled() {
        // Example: Favorites clicked from the main window with no app id leaves the Favorites row
        // highlighted, hides the search form and city marker, and keeps MainWindowStrategy. This
        // click moves the highlight back to Home and reaches MainWindowStrategy, which returns at
        // once for HOME, so showMainWindow is what brings the form and marker back.
        homeButton.performClick();
        showMainWindow();
    }

    @Override
    public void onLoginSuccessfully() {
        // The favorites branch set MainWindowStrategy while the dialog was open; this switches to
        // one pane before the favorites list slides into container1.
        strategy = new OnePaneStrategy();
        showFavorites();
    }

    private void showInstitutionDetails(String name, long institutionId) {
        showInstitutionDetails(name, institutionId, NO_EVENT);
    }

    /**
     * Slides the details pane in from the right edge to 451 dp, sized to fill the rest of the
     * width. Example: if dipsToPixels maps 1 dp to 1 px on a 1280 px display, the pane is 829 px
     * wide at x 451. A stub showing only the name fills the pane during the slide and is replaced
     * by the real details fragment when the slide ends.
     */
    private void showInstitutionDetails(final String name, final long id, final long selectedEventId) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        int margin = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH + PANE_WIDTH);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width - margin, FrameLayout.LayoutParams.MATCH_PARENT);

        View containerView = findViewById(R.id.container_details);
        containerView.setLayoutParams(params);

        containerView.setVisibility(View.VISIBLE);

        int xPosition = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH + PANE_WIDTH);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(containerView, "x", width, xPosition);
        int duration = getDurationForDisplacement(width, xPosition);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                InstitutionDetailsFragmentStub institutionDetailsFragmentStub = InstitutionDetailsFragmentStub.newInstance(name);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_details, institutionDetailsFragmentStub).commitAllowingStateLoss();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // NO_EVENT picks the factory without an event id; any other value is passed on as
                // the selected event.
                if (selectedEventId == NO_EVENT) {
                    institutionDetailsFragment = InstitutionDetailsFragment.newInstance(id, name, true);
                } else {
                    institutionDetailsFragment = InstitutionDetailsFragment.newInstance(id, name, selectedEventId, true);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.container_details, institutionDetailsFragment).commitAllowingStateLoss();
            }
        });
        objectAnimator.start();
    }

    private void showTourismDetails(String name, long id) {
        showTourismDetails(name, id, NO_EVENT);
    }

    /**
     * Same two-step slide as showInstitutionDetails, with the institution stub as the placeholder,
     * but it ends with a TourismDetailsFragment in the pane.
     */
    private void showTourismDetails(final String name, final long id, final long selectedEventId) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        int margin = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH + PANE_WIDTH);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width - margin, FrameLayout.LayoutParams.MATCH_PARENT);

        View containerView = findViewById(R.id.container_details);
        containerView.setLayoutParams(params);

        containerView.setVisibility(View.VISIBLE);

        int xPosition = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH + PANE_WIDTH);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(containerView, "x", width, xPosition);
        int duration = getDurationForDisplacement(width, xPosition);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                InstitutionDetailsFragmentStub institutionDetailsFragmentStub = InstitutionDetailsFragmentStub.newInstance(name);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_details, institutionDetailsFragmentStub).commitAllowingStateLoss();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (selectedEventId == NO_EVENT) {
                    tourismDetailsFragment = TourismDetailsFragment.newInstance(id, name, true);
                } else {
                    tourismDetailsFragment = TourismDetailsFragment.newInstance(id, name, selectedEventId, true);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.container_details, tourismDetailsFragment).commitAllowingStateLoss();
            }
        });
        objectAnimator.start();
    }

    /**
     * Turns two panes into list with details in one AnimatorSet. container1 slides left,
     * container2 takes container1's place at 131 dp, and the details pane slides in from the right
     * to 451 dp.
     */
    private void moveContainersAndShowDetails(long id, String name) {
        final long chosenInstitutionId = id;
        final String chosenInstitutionName = name;

        // Slide out first container
        View container1 = findViewById(R.id.container1);
        // Example: 131 - 320 - 15 gives -204 dp, the x that container1 slides to; each term is
        // converted to pixels separately.
        int xPosition1 = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH) -
                ConfigurationHelper.dipsToPixels(this, PANE_WIDTH) -
                ConfigurationHelper.dipsToPixels(this, 15);
        ObjectAnimator container1Animator = ObjectAnimator.ofFloat(container1, "x", xPosition1);
        int[] location = new int[2];
        // Durations take each container's current on-screen x as their start; the same location
        // array is reused for the container2 read.
        container1.getLocationOnScreen(location);
        int duration = getDurationForDisplacement(location[0], xPosition1);
        container1Animator.setDuration(duration);

        // Slide container 2
        View container2 = findViewById(R.id.container2);

        View backButtonView = container2.findViewById(R.id.back_button);
        backButtonView.setVisibility(View.VISIBLE);
        // The pane's own back button calls whatever strategy is current when it is tapped; after
        // TwoPanesStrategy calls this method, that is ListAndDetailsStrategy with FROM_LIST.
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strategy.onBackButtonPressed();
            }
        });

        int xPosition2 = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH);
        ObjectAnimator container2Animator = ObjectAnimator.ofFloat(container2, "x", xPosition2);
        container2.getLocationOnScreen(location);
        duration = getDurationForDisplacement(location[0], xPosition2);
        container2Animator.setDuration(duration);

        // Slide details container
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        int margin = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH + PANE_WIDTH);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width - margin, FrameLayout.LayoutParams.MATCH_PARENT);

        View container3 = findViewById(R.id.container_details);
        container3.setLayoutParams(params);

        container3.setVisibility(View.VISIBLE);

        int xPosition3 = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH + PANE_WIDTH);
        ObjectAnimator container3Animator = ObjectAnimator.ofFloat(container3, "x", width, xPosition3);
        duration = getDurationForDisplacement(width, xPosition3);
        container3Animator.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        // All three animators play together. The listener sits on the set rather than on each
        // animator, so isAnimationRunning covers the whole move.
        animatorSet.play(container1Animator).with(container2Animator).with(container3Animator);
        animatorSet.addListener(animatorListener);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                InstitutionDetailsFragmentStub institutionDetailsFragmentStub = InstitutionDetailsFragmentStub.newInstance(chosenInstitutionName);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_details, institutionDetailsFragmentStub).commitAllowingStateLoss();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Always the details without an event, since the choice came from an institution
                // list.
                institutionDetailsFragment = InstitutionDetailsFragment.newInstance(chosenInstitutionId, chosenInstitutionName, true);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_details, institutionDetailsFragment).commitAllowingStateLoss();
            }
        });
        animatorSet.start();
    }

    /**
     * Reverses moveContainersAndShowDetails. container1 returns to 131 dp, container2 returns to
     * 451 dp with its back button hidden, and the details pane slides to the right edge, after
     * which the details fragments are removed.
     */
    private void animateContainersAndHideDetails() {
        // Slide first container
        View container1 = findViewById(R.id.container1);
        // container1 is made visible before it slides back in from its off-left position.
        container1.setVisibility(View.VISIBLE);
        int xPosition1 = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH);
        ObjectAnimator container1Animator = ObjectAnimator.ofFloat(container1, "x", xPosition1);
        int[] location = new int[2];
        container1.getLocationOnScreen(location);
        int duration = getDurationForDisplacement(location[0], xPosition1);
        container1Animator.setDuration(duration);

        // Slide second container
        View container2 = findViewById(R.id.container2);

        View backButtonView = container2.findViewById(R.id.back_button);
        backButtonView.setVisibility(View.INVISIBLE);

        int xPosition2 = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH + PANE_WIDTH);
        ObjectAnimator container2Animator = ObjectAnimator.ofFloat(container2, "x", xPosition2);
        container2.getLocationOnScreen(location);
        duration = getDurationForDisplacement(location[0], xPosition2);
        container2Animator.setDuration(duration);

        // Slide details
        View container3 = findViewById(R.id.container_details);
        Display display = getWindowManager().getDefaultDisplay();
        int endPosition = display.getWidth();

        ObjectAnimator container3Animator = ObjectAnimator.ofFloat(container3, "x", endPosition);
        container3.getLocationOnScreen(location);
        duration = getDurationForDisplacement(location[0], endPosition);
        container3Animator.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(container1Animator).with(container2Animator).with(container3Animator);
        animatorSet.addListener(animatorListener);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideDetailsContainer();
            }
        });
        animatorSet.start();
    }

    // Every slide takes the same time regardless of distance
    private int getDurationForDisplacement(int fromX, int toX) {
        return 200;
    }

    /**
     * Nulling both fields is what later Back handling relies on: ListAndDetailsStrategy asks a
     * details fragment to close its inner view only while that fragment's field is non-null. Each
     * removal is its own transaction.
     */
    private void hideDetailsContainer() {
        View containerView = findViewById(R.id.container_details);
        containerView.setVisibility(View.INVISIBLE);
        if (institutionDetailsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(institutionDetailsFragment).commitAllowingStateLoss();
            institutionDetailsFragment = null;
        }
        if (tourismDetailsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(tourismDetailsFragment).commitAllowingStateLoss();
            tourismDetailsFragment = null;
        }
    }

    @Override
    public void onTourismTypeClicked(String name, long id) {
        strategy.onTourismTypeSelected(name, id);
    }

    @Override
    public void onSelectedOption(int id) {
        // id selects an entry from the inherited cities collection. The marker is relabelled in
        // the current locale and the choice is stored through PreferenceHelper.
        City city = cities.get(id);
        cityMarker.setText(city.getCityName(ConfigurationHelper.getLocale(this)));
        PreferenceHelper.selectCity(city);
    }

    /**
     * Same single-pane slide as showPoster, titled with the tourism types string; the holiday
     * button path in MainWindowStrategy opens it.
     */
    private void showToursListFragment() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        View containerView = findViewById(R.id.container1);

        TextView titleTextView = (TextView) containerView.findViewById(R.id.title);
        titleTextView.setText(R.string.tourism_types);

        containerView.setVisibility(View.VISIBLE);

        int xPosition = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(containerView, "x", width, xPosition);
        int duration = getDurationForDisplacement(width, xPosition);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tourismTypeListFragment = TourismTypeListFragment.newInstance(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container1, tourismTypeListFragment).commitAllowingStateLoss();
            }
        });
        objectAnimator.start();
    }

    /**
     * Favorites need a stored app id. Without one, the login dialog opens and the strategy is set
     * to MainWindowStrategy until onLoginSuccessfully or onLoginCancelled runs.
     */
    private void showFavoriteList() {
        String appId = PreferenceHelper.getAppId();
        if (TextUtils.isEmpty(appId)) {
            showLoginDialog();
            this.strategy = new MainWindowStrategy();
        } else {
            strategy = new OnePaneStrategy();
            showFavorites();
        }
    }

    private void showLoginDialog() {
        LoginFragment loginFragment = LoginFragment.newInstance(this);
        // setCancelable(false) stops Back presses and outside touches from dismissing the dialog.
        loginFragment.setCancelable(false);
        loginFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Slides the favorites list into container1; callers assign the strategy themselves.
     */
    private void showFavorites() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        View containerView = findViewById(R.id.container1);

        TextView titleTextView = (TextView) containerView.findViewById(R.id.title);
        titleTextView.setText(R.string.favorites);

        containerView.setVisibility(View.VISIBLE);

        int xPosition = ConfigurationHelper.dipsToPixels(this, LEFT_MENU_WIDTH);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(containerView, "x", width, xPosition);
        int duration = getDurationForDisplacement(width, xPosition);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                favoriteListFragment = FavoriteListFragment.newInstance(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container1, favoriteListFragment).commitAllowingStateLoss();
            }
        });
        objectAnimator.start();
    }

    /**
     * Records where the open details came from. On Back, ListAndDetailsStrategy returns to two
     * panes for FROM_LIST and to one pane for the other two values.
     */
    enum Type {
        FROM_EVENTS,
        FROM_FAVORITES_OR_SEARCH,
        FROM_LIST
    }

    /**
     * Active while the details pane is on screen. Menu clicks hide all three panes at once,
     * without animation, before showing the target. Institution and event clicks replace the
     * details fragment in place, because the pane is already showing.
     */
    class ListAndDetailsStrategy extends TabletStrategy {
        private final Type type;

        ListAndDetailsStrategy(Type type) {
            this.type = type;
        }

        Type getType() {
            return type;
        }

        @Override
        public void onMenuItemSelected(Item item) {
            if (!isAnimationRunning) {
                if (item.code == HOME) {
                    hideFirstContainer();
                    hideSecondContainer();
                    hideDetailsContainer();
                    showMainWindow();

                    strategy = new MainWindowStrategy();
                } else if (item.code == FAVORITES) {
                    hideFirstContainer();
                    hideSecondContainer();
                    hideDetailsContainer();

                    String appId = PreferenceHelper.getAppId();
                    if (TextUtils.isEmpty(appId)) {
                        showLoginDialog();
                        strategy = new MainWindowStrategy();
                    } else {
                        strategy = new OnePaneStrategy();
                        showFavorites();
                    }
                } else if (item.code == POSTER) {
                    hideFirstContainer();
                    hideSecondContainer();
                    hideDetailsContainer();
                    showPoster();
                    strategy = new OnePaneStrategy();
                } else if (item.code > HOME) {
                    hideFirstContainer();
                    hideSecondContainer();
                    hideDetailsContainer();
                    showSubcategoryList(item);
                    strategy = new OnePaneStrategy();
                }
            }
        }

        @Override
        public void onInstitutionSelected(String name, long institutionId) {
            if (!isAnimationRunning) {
                // No slide and no stub here: the pane is already visible, so the new fragment
                // simply replaces the old one in container_details.
                institutionDetailsFragment = InstitutionDetailsFragment.newInstance(institutionId, name, true);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_details, institutionDetailsFragment).commitAllowingStateLoss();
            }
        }

        @Override
        public void onEventSelected(String name, long institutionId, long eventId) {
            if (!isAnimationRunning) {
                institutionDetailsFragment = InstitutionDetailsFragment.newInstance(institutionId, name, eventId, true);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_details, institutionDetailsFragment).commitAllowingStateLoss();
            }
        }

        /**
         * Back first lets the details fragment close an inner event or tour view, and the pane
         * itself closes only when that call returns false. FROM_EVENTS skips that step and closes
         * the pane directly. When neither details field is set, the FROM_LIST and
         * FROM_FAVORITES_OR_SEARCH branches do nothing.
         */
        @Override
        public void onBackButtonPressed() {
            if (!isAnimationRunning) {
                if (type == Type.FROM_LIST) {
                    if (institutionDetailsFragment != null) {
                        boolean eventDetailsClosed = institutionDetailsFragment.closeEventDetails();
                        if (!eventDetailsClosed) {
                            hideDetailsAndShowSubcategoryList();
                        }
                    } else if (tourismDetailsFragment != null) {
                        boolean tourDetailsClosed = tourismDetailsFragment.closeTourDetails();
                        if (!tourDetailsClosed) {
                            hideDetailsAndShowSubcategoryList();
                        }
                    }
                } else if (type == Type.FROM_FAVORITES_OR_SEARCH) {
                    if (institutionDetailsFragment != null) {
                        boolean eventDetailsClosed = institutionDetailsFragment.closeEventDetails();
                        if (!eventDetailsClosed) {
                            hideDetails();
                        }
                    } else if (tourismDetailsFragment != null) {
                        boolean tourDetailsClosed = tourismDetailsFragment.closeTourDetails();
                        if (!tourDetailsClosed) {
                            hideDetails();
                        }
                    }
                } else {
                    hideDetails();
                }
            }
        }

        @Override
        public void onTourismTypeSelected(String name, long id) {
            if (!isAnimationRunning) {
                // A real tourism id opens tourism details; TOURIST_INFORMATION_ID opens institution
                // details for the fixed id 2966 instead.
                if (id != TourismTypeListFragment.TOURIST_INFORMATION_ID) {
                    // It replaces any institution's details in the pane, so Back must not look for those.
                    institutionDetailsFragment = null;
                    tourismDetailsFragment = TourismDetailsFragment.newInstance(id, name, true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container_details, tourismDetailsFragment).commitAllowingStateLoss();
                } else {
                    // With FROM_FAVORITES_OR_SEARCH, Back from these details runs hideDetails and
                    // returns to a single list pane.
                    strategy = new ListAndDetailsStrategy(Type.FROM_FAVORITES_OR_SEARCH);
                    // The pane slides in again from the right edge even though it is already on
                    // screen, with the stub shown during the slide.
                    showInstitutionDetails(name, 2966L);
                }
            }
        }
    }

    /**
     * Active while container1 and container2 both show lists and no details are open. Subcategory
     * clicks refill container2 in place, institution clicks shift both panes left to make room for
     * details, and Back slides container2 away.
     */
    class TwoPanesStrategy extends TabletStrategy {
        @Override
        public void onMenuItemSelected(Item item) {
            if (!isAnimationRunning) {
                if (item.code == HOME) {
                    strategy = new MainWindowStrategy();
                    hideFirstContainer();
                    hideSecondContainer();
                    showMainWindow();
                } else if (item.code == FAVORITES) {
                    hideFirstContainer();
                    hideSecondContainer();
                    String appId = PreferenceHelper.getAppId();
                    if (TextUtils.isEmpty(appId)) {
                        showLoginDialog();
                        strategy = new MainWindowStrategy();
                    } else {
                        strategy = new OnePaneStrategy();
                        showFavorites();
                    }
                } else if (item.code == POSTER) {
                    strategy = new OnePaneStrategy();
                    hideFirstContainer();
                    hideSecondContainer();
                    showPoster();
                } else if (item.code > HOME) {
                    strategy = new OnePaneStrategy();
                    hideFirstContainer();
                    hideSecondContainer();
                    showSubcategoryList(item);
                }
            }
        }

        @Override
        public void onSubcategorySelected(String name, long subcategoryId) {
            if (!isAnimationRunning) {
                institutionListFragment = InstitutionListFragment.newInstance(subcategoryId, true);
                // Only the title and the fragment change; container2 keeps its position, so no
                // animation runs and isAnimationRunning is not raised.
                TextView title = (TextView) findViewById(R.id.container2).findViewById(R.id.title);
                title.setText(name);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container2, institutionListFragment).commitAllowingStateLoss();
            }
        }

        @Override
        public void onInstitutionSelected(String name, long id) {
            if (!isAnimationRunning) {
                moveContainersAndShowDetails(id, name);
                // Assigned after the animation has started. The back button set up in
                // moveContainersAndShowDetails reads strategy only when tapped, so it sees this
                // value.
                strategy = new ListAndDetailsStrategy(Type.FROM_LIST);
            }
        }

        @Override
        public void onBackButtonPressed() {
            if (!isAnimationRunning) {
                animateSecondContainerRemoval();
                // Returns to one pane and unchecks the subcategory row whose institution list is
                // being closed.
                strategy = new OnePaneStrategy();

                if (subcategoryListFragment != null) {
                    subcategoryListFragment.clearChoices();
                }
            }
        }
    }

    /**
     * Active while only container1 shows a list: subcategories, poster, search results, favorites
     * or tourism types. Its handlers open container2 or the details pane beside that list, and
     * Back returns to the main window by simulating a Home click.
     */
    class OnePaneStrategy extends TabletStrategy {
        @Override
        public void onMenuItemSelected(Item item) {
            if (!isAnimationRunning) {
                if (item.code == HOME) {
                    strategy = new MainWindowStrategy();
                    hideFirstContainer();
                    showMainWindow();
                } else if (item.code == FAVORITES) {
                    hideFirstContainer();
                    String appId = PreferenceHelper.getAppId();
                    if (TextUtils.isEmpty(appId)) {
                        showLoginDialog();
                        strategy = new MainWindowStrategy();
                    } else {
                        strategy = new OnePaneStrategy();
                        showFavorites();
                    }
                } else if (item.code == POSTER) {
                    // The strategy stays OnePaneStrategy; the poster occupies container1 like any
                    // other list.
                    hideFirstContainer();
                    showPoster();
                } else if (item.code > HOME) {
                    hideFirstContainer();
                    showSubcategoryList(item);
                }
            }
        }

        @Override
        public void onSubcategorySelected(String name, long subcategoryId) {
            if (!isAnimationRunning) {
                strategy = new TwoPanesStrategy();
                showInstitutionList(name, subcategoryId);
            }
        }

        @Override
        public void onInstitutionSelected(String name, long id) {
            if (!isAnimationRunning) {
                // Details opened straight from a single list count as FROM_FAVORITES_OR_SEARCH, so
                // Back slides only the details away.
                strategy = new ListAndDetailsStrategy(Type.FROM_FAVORITES_OR_SEARCH);
                showInstitutionDetails(name, id);
            }
        }

        @Override
        public void onEventSelected(String name, long id, long eventId) {
            if (!isAnimationRunning) {
                // FROM_EVENTS makes Back close the details at once, without first asking the
                // fragment to close an event view.
                strategy = new ListAndDetailsStrategy(Type.FROM_EVENTS);
                showInstitutionDetails(name, id, eventId);
            }
        }

        @Override
        public void onBackButtonPressed() {
            if (!isAnimationRunning) {
                // The click passes the menu handler's rule for Home and lands in this strategy's
                // HOME branch, which hides container1 and shows the main window.
                homeButton.performClick();
            }
        }

        @Override
        public void onTourismTypeSelected(String name, long id) {
            if (!isAnimationRunning) {
                if (id != TourismTypeListFragment.TOURIST_INFORMATION_ID) {
                    // Both branches use FROM_FAVORITES_OR_SEARCH, so Back returns to the tourism
                    // type list either way.
                    strategy = new ListAndDetailsStrategy(Type.FROM_FAVORITES_OR_SEARCH);
                    showTourismDetails(name, id);
                } else {
                    strategy = new ListAndDetailsStrategy(Type.FROM_FAVORITES_OR_SEARCH);
                    showInstitutionDetails(name, 2966L);
                }
            }
        }
    }

    /**
     * Active while the search form is shown and no pane is open. Leaving this state hides the form
     * with a fade, and for menu choices also fades out the emergency pane and city marker, before
     * a pane slides in.
     */
    class MainWindowStrategy extends TabletStrategy {
        @Override
        public void onMenuItemSelected(Item item) {
            if (!isAnimationRunning) {
                if (item.code == HOME) {
                    // Home is already showing, so nothing happens and the search form stays
                    // visible.
                    return;
                }

                getSupportFragmentManager().beginTransaction().hide(searchFormFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();

                if (item.code == FAVORITES) {
                    hideEmergencyPane();
                    hideCitySelector();
                    // showFavoriteList picks the next strategy itself, depending on whether an app
                    // id is stored.
                    showFavoriteList();
                } else if (item.code == POSTER) {
                    hideEmergencyPane();
                    hideCitySelector();
                    strategy = new OnePaneStrategy();
                    showPoster();
                } else if (item.code > HOME) {
                    hideEmergencyPane();
                    hideCitySelector();
                    strategy = new OnePaneStrategy();
                    showSubcategoryList(item);
                }
            }
        }

        @Override
        public void onSearchRequest(String q, Location location) {
            if (!isAnimationRunning) {
                strategy = new OnePaneStrategy();
                // The soft keyboard is hidden before the form fades and the results slide in.
                hideSoftKeyboard();
                getSupportFragmentManager().beginTransaction().hide(searchFormFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
                showSearchResultsFragment(q, location);
            }
        }

        @Override
        public void onBackButtonPressed() {
            if (!isAnimationRunning) {
                // The qualified super call reaches the inherited onBackPressed rather than this
                // class's override, which would only route back into the strategy.
                TabletMainActivity.super.onBackPressed();
            }
        }

        @Override
        public void onHolidayButtonPressed() {
            if (!isAnimationRunning) {
                // Opens the tourism type list in container1, leaving the main window the same way
                // a category menu click does.
                strategy = new OnePaneStrategy();
                hideSoftKeyboard();
                getSupportFragmentManager().beginTransaction().hide(searchFormFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
                hideEmergencyPane();
                hideCitySelector();
                showToursListFragment();
            }
        }
    }
}
