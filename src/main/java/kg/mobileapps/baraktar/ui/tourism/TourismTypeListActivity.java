package kg.mobileapps.baraktar.ui.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.ui.BasePhoneActivity;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

public class TourismTypeListActivity extends BasePhoneActivity implements TourismTypeListFragment.TourismTypeListFragmentListener {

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

		// After recreation the fragment manager restores the fragment, so it is looked up by tag
		// instead of being added twice.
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
		// An id of -1 opens a single institution with a fixed id rather than a tourism type list.
		if (id != -1) {
			Intent startTourismTypeDetailActivity = new Intent(this, TourismTypeDetailsActivity.class);
			startTourismTypeDetailActivity.putExtra(TourismTypeDetailsActivity.EXTRA_TOURISM_TYPE_ID, id);
			startTourismTypeDetailActivity.putExtra(TourismTypeDetailsActivity.EXTRA_TOURISM_TUPE_TITLE, name);
			startActivity(startTourismTypeDetailActivity);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		} else {
			Intent startInstitutionDetailsActivity = new Intent(this, InstitutionDetailsActivity.class);
			startInstitutionDetailsActivity.putExtra("extra_institution_id", 2966L);
			startInstitutionDetailsActivity.putExtra("extra_institution_title", name);
			// These extra keys must match what InstitutionDetailsActivity reads.
			startInstitutionDetailsActivity.putExtra("extra_from_search", true);
			startActivity(startInstitutionDetailsActivity);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	@Override
	public void onBackPressed() {
		final int drawerState = menuDrawer.getDrawerState();
		// 8 = open, 4 = opening
		if (drawerState == 8 || drawerState == 4) {
			menuDrawer.closeMenu();
		} else {
			// Back never simply finishes this screen; with the drawer closed it goes to the main
			// activity.
			showMainActivity();
		}
	}
}
