/*
 * Phone screen that shows one category's subcategories under the category title. It hosts a
 * SubcategoryListFragment in non-tablet mode and, when a row is clicked, opens the institution
 * list for that subcategory.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.simonvt.menudrawer.MenuDrawer;

import kg.mobileapps.baraktar.R;

public class SubcategoryListActivity extends BasePhoneActivity implements SubcategoryListFragment.SubcategoryListFragmentListener {
    public static final String EXTRA_CATEGORY_ID = "extra_category_id";
    public static final String EXTRA_CATEGORY_TITLE = "extra_category_title";
    private static final String TAG_SUBCATEGORY_LIST = "subcategory_list";

    private SubcategoryListFragment subcategoryListFragment;
    private long categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_title_and_fragment_container);

        setupBackground(1);
        bindBackButton(true);

        // Falls back to category 1 when the intent has no id extra.
        categoryId = getIntent().getLongExtra(EXTRA_CATEGORY_ID, 1);

        String categoryTitle = getIntent().getStringExtra(EXTRA_CATEGORY_TITLE);

        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(categoryTitle);

        // The fragment is added only on a first creation; after recreation the fragment manager
        // has restored it, so it is looked up by tag instead of adding a second copy.
        if (savedInstanceState == null) {
            subcategoryListFragment = SubcategoryListFragment.newInstance(categoryId, false);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, subcategoryListFragment, TAG_SUBCATEGORY_LIST).commitAllowingStateLoss();
        } else {
            subcategoryListFragment = (SubcategoryListFragment) getSupportFragmentManager().findFragmentByTag(TAG_SUBCATEGORY_LIST);
        }
    }

    @Override
    public void onSubcategoryItemClicked(String subcategoryTitle, long subcategoryId) {
        Intent startInstitutionListActivityIntent = new Intent(this, InstitutionListActivity.class);
        // The clicked subcategory's id and title travel as extras so the next screen can load and
        // label its list.
        startInstitutionListActivityIntent.putExtra(InstitutionListActivity.EXTRA_SUBCATEGORY_ID, subcategoryId);
        startInstitutionListActivityIntent.putExtra(InstitutionListActivity.EXTRA_SUBCATEGORY_TITLE, subcategoryTitle);
        startActivity(startInstitutionListActivityIntent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void onBackPressed() {
        int menuState = menuDrawer.getDrawerState();
        // Back closes the drawer while it is open or opening; otherwise it goes to the main screen
        // via showMainActivity instead of the default back behaviour.
        if (menuState != MenuDrawer.STATE_OPEN && menuState != MenuDrawer.STATE_OPENING) {
            showMainActivity();
        } else {
            menuDrawer.closeMenu();
        }
    }
}
