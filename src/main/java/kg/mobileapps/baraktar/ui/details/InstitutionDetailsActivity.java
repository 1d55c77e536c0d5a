/*
 * Hosts an InstitutionDetailsFragment for the institution named in the launching intent and
 * reports changes back through the activity result. The result starts as RESULT_UNCHANGED, and
 * later fragment callbacks replace it, so the last one wins. The back button first lets the
 * fragment close an open event view while events are selected, then finishes with a slide
 * animation.
 */
package kg.mobileapps.baraktar.ui.details;

import android.os.Bundle;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.ui.BasePhoneActivity;

public class InstitutionDetailsActivity extends BasePhoneActivity implements
        InstitutionDetailsFragment.InstitutionDetailsFragmentListener {

    public static final String EXTRA_FROM_SEARCH = "extra_from_search";
    public static final String EXTRA_EVENT_ID = "extra_event_id";
    public static final String EXTRA_INSTITUTION_TITLE = "extra_institution_title";
    private static final String TAG = InstitutionDetailsActivity.class.getSimpleName();
    public static final String EXTRA_INSTITUTION_ID = "extra_institution_id";
    /**
     * Used as the event id when the intent carries no event extra.
     */
    public static final int NO_EVENT = -1;

    public static final int RESULT_UNCHANGED = 0;
    public static final int RESULT_CHANGED = 1;
    public static final int RESULT_LOGIN = 2;

    private long institutionId;

    private InstitutionDetailsFragment institutionDetailsFragment;

    private long eventId;

    private boolean fromSearch;

    private boolean isEventsSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution_details);
        setResult(RESULT_UNCHANGED);
        // Falls back to 1 when the intent has no institution id.
        institutionId = getIntent().getLongExtra(EXTRA_INSTITUTION_ID, 1L);
        Ln.d(TAG, "institutionId = " + institutionId);
        String institutionTitle = getIntent().getStringExtra(EXTRA_INSTITUTION_TITLE);
        eventId = getIntent().getLongExtra(EXTRA_EVENT_ID, NO_EVENT);
        fromSearch = getIntent().getBooleanExtra(EXTRA_FROM_SEARCH, false);

        // Search launches use a different background argument than other launches.
        if (fromSearch) {
            setupBackground(2);
        } else {
            setupBackground(3);
        }
        // A recreated activity gets its fragment back from the fragment manager.
        institutionDetailsFragment = (InstitutionDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (institutionDetailsFragment == null) {
            institutionDetailsFragment = InstitutionDetailsFragment.newInstance(institutionId, institutionTitle, eventId, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, institutionDetailsFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        if (isEventsSelected) {
            // closeEventDetailsIfOpened returning true means the back press was used to close an
            // event view; the activity closes only when it returns false.
            if (!institutionDetailsFragment.closeEventDetailsIfOpened()) {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    @Override
    public void onEventsSelectionChanged(boolean isEventsSelected) {
        // Kept up to date by the fragment, and read by onBackPressed to decide whether the
        // fragment gets the back press first.
        this.isEventsSelected = isEventsSelected;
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
    public void onEventSeen() {

    }

}
