/*
 * Hosts a TourismDetailsFragment for one tourism type and reports through the activity result what
 * happened inside it. The type id, the title and an optional tour id come from the launching
 * intent. The result starts as RESULT_UNCHANGED, and the fragment's callbacks overwrite it with
 * RESULT_CHANGED or RESULT_LOGIN, so the last such callback decides the value returned.
 */
package kg.mobileapps.baraktar.ui.tourism;

import android.os.Bundle;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.ui.BasePhoneActivity;

public class TourismTypeDetailsActivity extends BasePhoneActivity implements TourismDetailsFragment.TourismDetailsFragmentListener {

	public static final String EXTRA_TOURISM_TYPE_ID = "extra_tourism_type_id";
	public static final String EXTRA_TOURISM_TUPE_TITLE = "extra_tourism_type_title";
	public static final String EXTRA_TOUR_ID = "extra_tour_id";

	/**
	 * Result codes returned to the caller; NO_TOUR marks an intent that carries no tour id.
	 */
	public static final int RESULT_UNCHANGED = 0;
	public static final int RESULT_CHANGED = 1;
	public static final int RESULT_LOGIN = 2;
	public static final int NO_TOUR = -1;

	private static final String TAG = TourismTypeDetailsActivity.class.getSimpleName();
	private TourismDetailsFragment tourismDetailsFragment;
	private long tourismTypeId;
	private long tourId;
	private boolean isToursSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_institution_details);
		setResult(RESULT_UNCHANGED);

		// Defaults to 1 when the extra is absent.
		tourismTypeId = getIntent().getLongExtra(EXTRA_TOURISM_TYPE_ID, 1);
		Ln.d(TAG, "tourismTypeId = " + tourismTypeId);
		String tourismTypeTitle = getIntent().getStringExtra(EXTRA_TOURISM_TUPE_TITLE);
		tourId = getIntent().getLongExtra(EXTRA_TOUR_ID, NO_TOUR);

		setupBackground(2);
		// A recreated activity gets its fragment back from the fragment manager.
		tourismDetailsFragment = (TourismDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		if (tourismDetailsFragment == null) {
			tourismDetailsFragment = TourismDetailsFragment.newInstance(tourismTypeId, tourismTypeTitle, tourId, false);
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, tourismDetailsFragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onBackPressed() {
		// While the tours section is selected, back first closes an open tour; only when none is
		// open does the activity finish with the slide-out animation.
		if (isToursSelected) {
			if (!tourismDetailsFragment.closeTourDetailsIfOpened()) {
				super.onBackPressed();
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			}
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}

	@Override
	public void onToursSelectionChanged(boolean isToursSelected) {
		// Kept for onBackPressed, which uses it to choose between closing a tour and leaving.
		this.isToursSelected = isToursSelected;
	}

	@Override
	public void onFavoriteStateChanged() {
		setResult(RESULT_CHANGED);
	}

	@Override
	public void onSuccessfulLogin() {
		Ln.d(TAG, "onLoginSuccessfully");
		setResult(RESULT_LOGIN);
	}

	@Override
	public void onTourSeen() {

	}
}
