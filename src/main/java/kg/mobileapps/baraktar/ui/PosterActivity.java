package kg.mobileapps.baraktar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.simonvt.menudrawer.MenuDrawer;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

/**
 * Phone screen with the city's events; an event opens its institution on that event.
 */
public class PosterActivity extends BasePhoneActivity implements PosterFragment.OnEventClickListener {

    /**
     * The tag links the fragment added in onCreate to the lookup in onRestart.
     */
    private static final String TAG_POSTER = "poster";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_title_and_fragment_container);
        // Slice 1, the same slice as the screens this one opens.
        setupBackground(1);
        bindBackButton(true);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.poster));

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Without this check, recreation would add a second poster fragment on top of the
            // restored one.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, PosterFragment.newInstance(false), TAG_POSTER).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from an event's institution: the rows are drawn again, so the opened event shows seen.
        ((PosterFragment) getSupportFragmentManager().findFragmentByTag(TAG_POSTER)).invalidateList();
    }

    @Override
    public void onBackPressed() {
        int drawerState = menuDrawer.getDrawerState();
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            menuDrawer.closeMenu();
            return;
        }

        // With the drawer closed, back always goes through showMainActivity and not through the
        // default handling.
        showMainActivity();
    }

    @Override
    public void onEventClickListener(long eventId, long institutionId, String name) {
        Intent intent = new Intent(this, InstitutionDetailsActivity.class);
        // From a screen on background slice 1, as the search and favourites lists.
        intent.putExtra(InstitutionDetailsActivity.EXTRA_FROM_SEARCH, true);
        intent.putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_ID, institutionId);
        intent.putExtra(InstitutionDetailsActivity.EXTRA_INSTITUTION_TITLE, name);
        intent.putExtra(InstitutionDetailsActivity.EXTRA_EVENT_ID, eventId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
}
