/*
 * Hosts the favorites list on a phone screen and asks for login first when no app id is stored.
 * When an id is stored, it adds a FavoriteListFragment under a tag or picks up the one already
 * held by the fragment manager. Without an id, a non-cancelable LoginFragment dialog runs, and its
 * callbacks either show the favorites or go to the main screen. Clicking an institution opens its
 * details for a result, and a changed or login result makes the fragment reload.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import net.simonvt.menudrawer.MenuDrawer;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

public class FavoriteListActivity extends BasePhoneActivity implements LoginFragment.LoginFragmentListener,
		FavoriteListFragment.ListFragmentListener {

	private static final String TAG_FAVORITE_LIST = "favorites";

	private FavoriteListFragment favoriteListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_title_and_fragment_container);
		setupBackground(1);
		bindBackButton(true);
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(getString(R.string.favorites));
		String appId = PreferenceHelper.getAppId();
		// An empty app id is treated as no login, and favorites are added only after
		// onLoginSuccessfully.
		if (TextUtils.isEmpty(appId)) {
			LoginFragment loginDialog = LoginFragment.newInstance(this);
			loginDialog.setCancelable(false);
			loginDialog.show(getSupportFragmentManager(), "dialog");
		} else {
			if (getSupportFragmentManager().findFragmentByTag(TAG_FAVORITE_LIST) == null) {
				showFavorites();
			} else {
				// Reuses the fragment kept by the fragment manager, so onActivityResult has a
				// reference to call.
				favoriteListFragment = (FavoriteListFragment) getSupportFragmentManager().findFragmentByTag(TAG_FAVORITE_LIST);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// State is deliberately not saved
	}
	
	private void showFavorites() {
		favoriteListFragment = FavoriteListFragment.newInstance(false);
		// commitAllowingStateLoss lets this run from the login callback even if state has already
		// been saved.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, favoriteListFragment, TAG_FAVORITE_LIST)
				.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// Back first closes a drawer that is open or opening; otherwise showMainActivity runs in
		// place of the default back handling.
		int state = menuDrawer.getDrawerState();
		if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
			menuDrawer.closeMenu();
		} else {
			showMainActivity();
		}
	}

	@Override
	public void onLoginCancelled() {
		showMainActivity();
	}

	@Override
	public void onLoginSuccessfully() {
		showFavorites();
	}

	private static final int INSTITUTION_DETAILS_CODE = 63;

	@Override
	public void onInstitutionItemClicked(String title, long institutionId) {
		Intent startInstitutionDetailsActivity = new Intent(this, InstitutionDetailsActivity.class);
		// EXTRA_FROM_SEARCH is set to true here, unlike in InstitutionListActivity.
		startInstitutionDetailsActivity.putExtra(InstitutionDetailsActivity.EXTRA_FROM_SEARCH, true);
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
			// Either result reloads the favorites from the network; any other result leaves the
			// list as it is.
			if (resultCode == InstitutionDetailsActivity.RESULT_CHANGED || resultCode == InstitutionDetailsActivity.RESULT_LOGIN) {
				favoriteListFragment.invalidateList();
			}
			break;
		}
	}

}
