/*
 * Shows the list of tourism types in a TourismTypeListFragment under a title and opens the chosen
 * entry. The list fragment calls onTourismTypeClicked with the name and id. That method starts
 * either the tourism type details screen or an institution details screen, each with a slide-in
 * animation. Back closes the menu drawer if it is open or opening, and otherwise goes to the main
 * activity.
 */
package kg.mobileapps.baraktar.ui.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.simonvt.menudrawer.MenuDrawer;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.ui.BasePhoneActivity;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

public class TourismTypeListActivity extends BasePhoneActivity implements TourismTypeListFragment.TourismTypeListFragmentListener {

	/**
	 * Tag used to find the list fragment again after the activity is recreated.
	 */
	private static final String TAG_TOURISM_TYPE_LIST = "tourism_type_list";
	private TourismTypeListFragment tourismTypeListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_title_and_fragment_container);
		setupBackground(1);
		bindBackButton(true);

		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(getString(R.string.tourism_types));

		// Adds the fragment only on first creation; after recreation the fragment manager has
		// restored it, and adding it again would put a second copy in the container.
		if (savedInstanceState == null) {
			tourismTypeListFragment = TourismTypeListFragment.newInstance(false);
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, tourismTypeListFragment, TAG_TOURISM_TYPE_LIST)
					.commitAllowingStateLoss();
		} else {
			tourismTypeListFragment = (TourismTypeListFragment) getSupportFragmentManager().findFragmentByTag(TAG_TOURISM_TYPE_LIST);
		}
	}

	@Override
	public void onTourismTypeClicked(String name, long id) {
		// TOURIST_INFORMATION_ID opens a single institution with a fixed id rather than a tourism
		// type list.
		if (id != TourismTypeListFragment.TOURIST_INFORMATION_ID) {
			// Passes the id and name as the type id and title that TourismTypeDetailsActivity
			// reads in onCreate.
			Intent startTourismTypeDetailActivity = new Intent(this, TourismTypeDetailsActivity.class);
			startTourismTypeDetailActivity.putExtra(TourismTypeDetailsActivity.EXTRA_TOURISM_TYPE_ID, id);
			startTourismTypeDetailActivity.putExtra(TourismTypeDetailsActivity.EXTRA_TOURISM_TUPE_TITLE, name);
			startActivity(startTourismTypeDetailActivity);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		} else {
			Intent startInstitutionDetailsActivity = new Intent(this, InstitutionDetailsActivity.class);
			// Opens one fixed institution id and uses the clicked name as its title.
			startInstitutionDetailsActivity.putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_ID, 2966L);
			startInstitutionDetailsActivity.putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_TITLE, name);
			startInstitutionDetailsActivity.putExtra(InstitutionDetailsActivity.EXTRA_FROM_SEARCH, true);
			startActivity(startInstitutionDetailsActivity);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never takes the default path here: it either closes the drawer or calls
		// showMainActivity.
		final int drawerState = menuDrawer.getDrawerState();
		if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
			menuDrawer.closeMenu();
		} else {
			showMainActivity();
		}
	}
}
