/*
 * Sets up the phone screens. onCreate attaches a menu drawer, fills its menu and records the first
 * time the user opens it, and setContentView sends a subclass's layout into the drawer's content
 * area. A tap on a menu item closes the drawer and opens the screen for that item's code.
 * Subclasses can add a background slice and make the back button either act as Back or return to
 * the existing main screen.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.simonvt.menudrawer.MenuDrawer;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.BackgroundHelper;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;

/**
 * Base of the phone screens: the content sits in a menu drawer whose menu holds the same items as
 * the tablet's left menu.
 */
public class BasePhoneActivity extends BaseActivity {

    protected MenuDrawer menuDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer must exist before setContentView, which forwards to it, so subclasses must
        // call super.onCreate before they set their layout.
        menuDrawer = MenuDrawer.attach(this);
        menuDrawer.setMenuView(R.layout.menu_drawer);
        setupMenu();

        menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                if (newState == MenuDrawer.STATE_OPEN) {
                    // Once this is set, no later screen peeks the drawer.
                    PreferenceHelper.setDrawerUsedAtLeastOnce(true);
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }
        });
        // Until the user has opened the drawer, it peeks out once per screen to show it is there.
        if (!PreferenceHelper.isDrawerUsedAtLeastOnce()) {
            menuDrawer.peekDrawer(1000L, 0L);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        menuDrawer.setContentView(layoutResID);
    }

    /**
     * Home first, then the items of the drawer arrays, with the codes TabletMainActivity uses.
     */
    private void setupMenu() {
        // left_menu comes from the menu view set just above; if this ran earlier, findViewById
        // would return null.
        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.left_menu);
        addMenuItem(menuLayout, getString(R.string.home), R.drawable.icon_home, TabletMainActivity.HOME);

        String[] titles = getResources().getStringArray(R.array.drawer_item_titles);
        // The title, code and icon arrays are matched by index, so they must stay in the same
        // order, and codes must be at least as long as titles.
        int[] codes = getResources().getIntArray(R.array.drawer_item_codes);
        TypedArray iconsTypedArray = getResources().obtainTypedArray(R.array.drawer_item_icons);
        for (int i = 0; i < titles.length; i++) {
            // Uses icon_trade where the icons array has no resource at that index.
            addMenuItem(menuLayout, titles[i], iconsTypedArray.getResourceId(i, R.drawable.icon_trade), codes[i]);
        }
        iconsTypedArray.recycle();
    }

    private void addMenuItem(LinearLayout menuLayout, final String title, int iconRes, final int code) {
        View menuItem = getLayoutInflater().inflate(R.layout.tablet_menu_row_item, null);
        Button button = (Button) menuItem.findViewById(R.id.menu_button);
        button.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDrawer.closeMenu();
                onMenuItemClicked(title, code);
            }
        });
        // A height of 0 with weight 1 splits the menu's height equally among the items.
        menuLayout.addView(menuItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    private void onMenuItemClicked(String title, int code) {
        Intent intent;
        // HOME goes back through showMainActivity, which plays its own reverse animation, so the
        // forward slide below is skipped.
        if (code == TabletMainActivity.HOME) {
            showMainActivity();
            return;
        } else if (code == TabletMainActivity.FAVORITES) {
            intent = new Intent(this, FavoriteListActivity.class);
        } else if (code == TabletMainActivity.POSTER) {
            intent = new Intent(this, PosterActivity.class);
        } else {
            intent = new Intent(this, SubcategoryListActivity.class);
            // Any code not matched above is taken as a category id, and the menu title is passed
            // on as the screen title.
            intent.putExtra(SubcategoryListActivity.EXTRA_CATEGORY_ID, (long) code);
            intent.putExtra(SubcategoryListActivity.EXTRA_CATEGORY_TITLE, title);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Puts the given slice of the session background behind the content. A missing slice leaves
     * the default background.
     */
    protected void setupBackground(int index) {
        Bitmap bitmap = BackgroundHelper.getBackgroundBitmap(this, index);
        if (bitmap != null) {
            setBackgroundBitmapForRecycling(bitmap);
            menuDrawer.getContentContainer().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /**
     * The back button goes to the main screen, or, with toMainActivity false, acts as Back.
     */
    protected void bindBackButton(final boolean toMainActivity) {
        // Each layout that uses this needs a view with the id back_button; without one,
        // findViewById returns null and this call throws.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toMainActivity) {
                    showMainActivity();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Returns to the main screen below, closing every screen above it.
     */
    protected void showMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP keeps the existing MainActivity and hands it this intent through onNewIntent;
        // with CLEAR_TOP alone, that instance would also be finished and recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // The reverse of the forward transition, so going back slides toward the right.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
