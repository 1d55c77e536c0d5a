/*
 * Shows the institutions of one subcategory, taking the subcategory id and title from the
 * launching intent. On a fresh start it adds an InstitutionListFragment under a tag. After
 * recreation it finds that fragment by tag so result handling can still reach it. Clicking an
 * institution opens its details for a result, and the result code decides whether and how the list
 * is refreshed.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

public class InstitutionListActivity extends BasePhoneActivity
		implements InstitutionListFragment.InstitutionListFragmentListener {

	private static final String TAG_INSTITUTION_LIST = "institution_list";

	public static final String EXTRA_SUBCATEGORY_ID = "extra_subcategory_id";
	public static final String EXTRA_SUBCATEGORY_TITLE = "extra_subcategory_title";

	private InstitutionListFragment institutionListFragment;
	private long subcategoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_title_and_fragment_container);
		setupBackground(2);
		bindBackButton(false);
		// A missing id extra defaults to 1.
		subcategoryId = getIntent().getLongExtra(EXTRA_SUBCATEGORY_ID, 1);
		String subcategoryTitle = getIntent().getStringExtra(EXTRA_SUBCATEGORY_TITLE);
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(subcategoryTitle);
		// Only a fresh start adds the fragment; on recreation the fragment manager restores it,
		// and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			institutionListFragment = InstitutionListFragment.newInstance(subcategoryId, false);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, institutionListFragment, TAG_INSTITUTION_LIST)
					.commitAllowingStateLoss();
		} else {
			institutionListFragment = (InstitutionListFragment) getSupportFragmentManager().findFragmentByTag(TAG_INSTITUTION_LIST);
		}
	}

	@Override
	public void onBackPressed() {
		// Back runs the default handling, then swaps in a slide to the right as the exit
		// animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	/**
	 * Request code that onActivityResult matches to recognize returns from the details screen.
	 */
	private static final int INSTITUTION_DETAILS_CODE = 7;

	@Override
	public void onInstitutionItemClicked(String title, long institutionId) {
		Intent startInstitutionDetailsActivity = new Intent(this, InstitutionDetailsActivity.class);
		// Unlike the favorites screen, this launch does not set EXTRA_FROM_SEARCH.
		startInstitutionDetailsActivity.putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_ID, institutionId);
		startInstitutionDetailsActivity.putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_TITLE, title);
		startActivityForResult(startInstitutionDetailsActivity, INSTITUTION_DETAILS_CODE);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case INSTITUTION_DETAILS_CODE:
			// RESULT_CHANGED and RESULT_LOGIN refresh the list differently, through invalidateList with
			// false and true; any other result leaves it untouched.
			if (resultCode == InstitutionDetailsActivity.RESULT_CHANGED) {
				institutionListFragment.invalidateList(false);
			} else if (resultCode == InstitutionDetailsActivity.RESULT_LOGIN) {
				institutionListFragment.invalidateList(true);
			}
			break;
		}
	}

}
