/*
 * Phone screen that shows search results for a query and an optional location passed in the
 * launching intent. The list is hosted in SearchResultListFragment, and a tapped result opens
 * InstitutionDetailsActivity for a result. When that activity returns, the list is either redrawn
 * or reloaded from the server, depending on the result code.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import net.simonvt.menudrawer.MenuDrawer;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

public class SearchResultListActivity extends BasePhoneActivity implements SearchResultListFragment.SearchResultListFragmentListener {
    /**
     * Intent extras read in onCreate; EXTRA_LOCATION holds a Location parcelable and may be
     * absent, giving a null location.
     */
    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_LOCATION = "location";

    /**
     * Request code that identifies results coming back from the details screen.
     */
    private static final int INSTITUTION_DETAILS_CODE = 63;

    private static final String TAG_SEARCH_RESULT_LIST = "search_result_list";

    private SearchResultListFragment searchResultListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_with_title_and_fragment_container);
        setupBackground(1);
        bindBackButton(true);

        String query = getIntent().getStringExtra(EXTRA_QUERY);
        Location location = getIntent().getParcelableExtra(EXTRA_LOCATION);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.search_results));

        // The fragment is only added on first creation. After recreation the fragment manager
        // restores it, so it is found by tag instead; adding it again would stack a duplicate
        // list.
        if (savedInstanceState == null) {
            // The false tablet flag keeps the phone list in its default, non-choice mode.
            searchResultListFragment = SearchResultListFragment.newInstance(query, false, location);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, searchResultListFragment, TAG_SEARCH_RESULT_LIST).commitAllowingStateLoss();
        } else {
            searchResultListFragment = (SearchResultListFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEARCH_RESULT_LIST);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back first closes the menu drawer if it is open or opening; otherwise it goes to the
        // main activity instead of finishing normally.
        int menuState = menuDrawer.getDrawerState();
        if (menuState == MenuDrawer.STATE_OPEN || menuState == MenuDrawer.STATE_OPENING) {
            menuDrawer.closeMenu();
        } else {
        	showMainActivity();
        }
    }
    
    @Override
    public void onInstitutionItemClicked(String institutionName, long id) {
        // The details screen is told it came from search and receives the row's id and name; its
        // result is handled in onActivityResult.
        Intent startInstitutionDetailsActivity = new Intent(this, InstitutionDetailsActivity.class);
        startInstitutionDetailsActivity.putExtra(InstitutionDetailsActivity.EXTRA_FROM_SEARCH, true);
        startInstitutionDetailsActivity.putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_ID, id);
        startInstitutionDetailsActivity.putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_TITLE, institutionName);
        startActivityForResult(startInstitutionDetailsActivity, INSTITUTION_DETAILS_CODE);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INSTITUTION_DETAILS_CODE) {
            // RESULT_CHANGED redraws the current rows. RESULT_LOGIN fetches the list again from the
            // server. Other codes change nothing.
            if (resultCode == InstitutionDetailsActivity.RESULT_CHANGED) {
                searchResultListFragment.invalidateList(false);
            } else if (resultCode == InstitutionDetailsActivity.RESULT_LOGIN) {
                searchResultListFragment.invalidateList(true);
            }
        }
    }
}
