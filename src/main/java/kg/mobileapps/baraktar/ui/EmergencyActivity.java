/*
 * Shows the fixed emergency numbers from resource arrays in a CallFragment under a title. Back
 * first closes an open menu drawer, otherwise it goes to the main activity.
 */
package kg.mobileapps.baraktar.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import net.simonvt.menudrawer.MenuDrawer;

import kg.mobileapps.baraktar.R;

public class EmergencyActivity extends BasePhoneActivity {

    private static final String TAG_CALL_FRAGMENT = "call_fragment";
    private CallFragment callFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_title_and_fragment_container);
        setupBackground(1);

        bindBackButton(true);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.emergency));

        // On first creation the fragment is added. After recreation the fragment manager restores
        // it, so it is found by tag instead of being added a second time.
        if (savedInstanceState == null) {
            callFragment = CallFragment.newInstance(
                    R.array.emergency_numbers, R.array.emergency_titles);

            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, callFragment, TAG_CALL_FRAGMENT).commitAllowingStateLoss();

        } else {
            callFragment = (CallFragment) getSupportFragmentManager().findFragmentByTag(TAG_CALL_FRAGMENT);
        }
    }

    @Override
    public void onBackPressed() {
        // If the inherited drawer is open or opening, back closes it. Otherwise showMainActivity
        // runs instead of the default back behavior.
        int drawerState = menuDrawer.getDrawerState();
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            menuDrawer.closeMenu();
            return;
        }

        showMainActivity();
    }
}
