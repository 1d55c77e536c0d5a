/*
 * Gives tablet screens their shared pieces. onStart requests the city list, and CityListListener
 * stores the answer in cities. showCityChooserDialog turns that list into a single-choice dialog
 * of localized names, with the stored city preselected. setupBackground puts the background bitmap
 * on the window and hands the bitmap to the base class. The keyboard helpers walk a view tree and
 * hide the soft keyboard on touches outside text fields. The chooser does nothing until a request
 * started in onStart has succeeded.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import kg.mobileapps.baraktar.helpers.BackgroundHelper;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.CityList;
import kg.mobileapps.baraktar.spice.requests.CityListRequest;

/**
 * Base of the tablet screen: the city list and chooser, the whole-screen background and the soft
 * keyboard handling.
 */
public abstract class BaseTabletActivity extends BaseActivity implements SingleChoiceDialogFragment.OnDialogSelectorListener {

    private static final String TAG = BaseTabletActivity.class.getSimpleName();

    /**
     * Null until the list arrives; the chooser dialog lists the cities in this order.
     */
    protected CityList cities;

    @Override
    protected void onStart() {
        super.onStart();
        // The same request and cache key as CityChooserActivity.
        getNetworkSpiceManager().execute(new CityListRequest(), "city_list", 0, new CityListListener());
    }

    /**
     * Names are built in the list's order, so an index chosen in the dialog maps straight back to
     * cities.get(index). If no city's external id matches the stored one, selectedIndex stays
     * CityChooserActivity.NONE.
     */
    protected void showCityChooserDialog() {
        if (cities != null) {
            AppLocale locale = ConfigurationHelper.getLocale(this);
            String storedCity = PreferenceHelper.getCityExternalId();
            String[] names = new String[cities.size()];
            int selectedIndex = CityChooserActivity.NONE;
            for (int i = 0; i < cities.size(); i++) {
                names[i] = cities.get(i).getCityName(locale);
                // getExternalId is the receiver of equals, so a null stored id simply never
                // matches. With duplicate ids the last match wins.
                if (cities.get(i).getExternalId().equals(storedCity)) {
                    selectedIndex = i;
                }
            }
            // The choice comes back through OnDialogSelectorListener, which this abstract class
            // leaves to its subclasses.
            SingleChoiceDialogFragment.newInstance(names, selectedIndex).show(getSupportFragmentManager(), "city_chooser");
        }
    }

    /**
     * The whole background image, since tablets have no generated slices. A missing image leaves
     * the default background.
     */
    protected void setupBackground() {
        Bitmap bitmap = BackgroundHelper.getBackgroundBitmap(this);
        if (bitmap != null) {
            // The same bitmap object the window draws is handed to the base class.
            setBackgroundBitmapForRecycling(bitmap);
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }

    protected void checkGooglePlayServicesAvailability() {
        // Only the status code is logged. No dialog is shown, and nothing else reads the result.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            Ln.e(TAG, "Google Play services are not available: " + result);
        }
    }

    protected void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token covers whichever view has focus in this window. Flag 0 hides the
        // keyboard however it was opened.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * A touch on any view but a text field hides the keyboard. The touch goes on as before.
     */
    protected void setupViewHierarchyForDismissingSoftKeyboardOnClickOutsideOfEditText(View view) {
        // setOnTouchListener replaces any touch listener a view already had.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }
        // Recurses through every child once, at call time. Views added to the tree later get no
        // listener.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setupViewHierarchyForDismissingSoftKeyboardOnClickOutsideOfEditText(viewGroup.getChildAt(i));
            }
        }
    }

    private class CityListListener implements RequestListener<CityList> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // On failure cities keeps its previous value, so the chooser shows the last loaded
            // list or stays unavailable.
            Ln.e(TAG, "Can't load the city list", e);
        }

        @Override
        public void onRequestSuccess(CityList cityList) {
            // Each start sends the request again, and a later answer replaces the list the dialog
            // reads.
            cities = cityList;
        }
    }
}
