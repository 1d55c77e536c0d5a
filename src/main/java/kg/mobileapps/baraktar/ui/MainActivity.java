/*
 * Phone main screen whose layout holds the search form. The form's callbacks start the emergency,
 * tourism and search-result screens, each with a slide-in from the right. The drawer handle
 * toggles the side menu, and Back closes the menu while it is open or opening before falling back
 * to normal Back handling. Push registration is requested on every start.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import net.simonvt.menudrawer.MenuDrawer;

import kg.mobileapps.baraktar.GCMIntentService;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.ui.tourism.TourismTypeListActivity;

/**
 * The phone's main screen: the search form, from which the other screens open.
 */
public class MainActivity extends BasePhoneActivity implements SearchFormFragment.SearchFormFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupBackground(0);

        findViewById(R.id.drawer_handle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDrawer.toggleMenu();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on each start, not only on creation, so registration is asked for again
        // whenever the screen returns.
        GCMIntentService.registerForPushNotifications(this);
    }

    @Override
    public void onBackPressed() {
        int drawerState = menuDrawer.getDrawerState();
        // Opening counts as open, so Back during the slide-in closes the menu instead of leaving
        // the screen.
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            menuDrawer.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEmergencyButtonClicked(int posX, int posY) {
        startActivity(new Intent(this, EmergencyActivity.class));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void onHolidayClicked() {
        startActivity(new Intent(this, TourismTypeListActivity.class));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Focusing the search field needs no action on the phone.
     */
    @Override
    public void onSearchFocused() {
    }

    @Override
    public void onSearchRequested(String query, Location location) {
        Intent intent = new Intent(this, SearchResultListActivity.class);
        // The query and location travel as extras under SearchResultListActivity's keys.
        intent.putExtra(SearchResultListActivity.EXTRA_QUERY, query);
        intent.putExtra(SearchResultListActivity.EXTRA_LOCATION, location);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
}
