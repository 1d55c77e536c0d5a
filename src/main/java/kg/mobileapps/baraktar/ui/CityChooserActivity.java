/*
 * Startup screen where the user picks a home city before going on to the main activity. Two
 * asynchronous sources feed the choice: the city list, requested again on every resume, and the
 * last known location from a Play services LocationClient connected between onStart and onStop.
 * Whichever arrives second lets tryToGuessCity pick the nearest city, but only if nothing is
 * selected yet. Tapping the city name opens a single-choice dialog whose answer returns through
 * onSelectedOption. Tapping the continue text saves any selection and starts the main activity.
 * Fade-in animations for the marker, city name, separator and continue text run once per activity
 * instance.
 */
package kg.mobileapps.baraktar.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.BackgroundHelper;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.DisplayHelper;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.City;
import kg.mobileapps.baraktar.model.CityList;
import kg.mobileapps.baraktar.spice.requests.CityListRequest;

public class CityChooserActivity extends BaseActivity implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        SingleChoiceDialogFragment.OnDialogSelectorListener {

    private LocationClient locationClient;
    private CityList cities;
    /**
     * Marks that no city is selected yet.
     */
    public static final int NONE = -1;
    /**
     * Index into cities. It is set by the location guess or by the dialog, and once it is not NONE
     * no further guessing happens.
     */
    private int selectedCityIndex = NONE;
    /**
     * Stays null until onConnected, and stays null if no last location is known, which blocks the
     * guess.
     */
    private Location currentLocation;

    private View marker;
    private TextView cityName;
    private View separator;
    private View continueText;

    private ImageView backgroundImageView;

    private AnimationSet markerAnimationSet;
    private AlphaAnimation cityNameAnimation;
    private AlphaAnimation continueTextAnimation;
    private AlphaAnimation separatorAnimation;
    /**
     * Keeps the intro animations from replaying when the activity resumes again.
     */
    private boolean isAnimationStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        super.onCreate(savedInstanceState);

        // The activity serves as both the connection and the failure callback. The connection is
        // opened in onStart and closed in onStop.
        locationClient = new LocationClient(this, this, this);

        // A boolean resource decides the orientation: tablets are locked to landscape and phones
        // to portrait.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_city_chooser);

        marker = findViewById(R.id.marker);
        cityName = (TextView) findViewById(R.id.city_marker);
        separator = findViewById(R.id.separator);
        continueText = findViewById(R.id.continue_text);


        //background bitmap is registered so that it can be recycled
        Bitmap background = BackgroundHelper.getCityChooserBackground(this);
        setBackgroundBitmapForRecycling(background);
        backgroundImageView = (ImageView) findViewById(R.id.city_background);
        backgroundImageView.setImageBitmap(background);


        Interpolator decelerateInterpolator = new DecelerateInterpolator();
        Interpolator linearInterpolator = new LinearInterpolator();

        setupMarkerAnimation(decelerateInterpolator);
        setupCityNameAnimation(linearInterpolator);
        setupSeparatorAnimation(linearInterpolator);
        setupContinueTextAnimation(linearInterpolator);

        cityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the city list has loaded. Names are built in the list's
                // order, so the index the dialog returns maps straight back into cities.
                if (cities != null) {
                    String[] citiesAsStrings = new String[cities.size()];

                    AppLocale locale = ConfigurationHelper.getLocale(CityChooserActivity.this);
                    for (int i = 0; i < cities.size(); i++) {
                        citiesAsStrings[i] = cities.get(i).getCityName(locale);
                    }

                    DialogFragment singleChoiceDialogFragment =
                            SingleChoiceDialogFragment.newInstance(citiesAsStrings, selectedCityIndex);
                    singleChoiceDialogFragment.show(
                            getSupportFragmentManager(), "city_chooser");
                }
            }
        });

        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue always starts the main activity. A city is saved only when the list has
                // loaded and an index is selected.
                if (cities != null && selectedCityIndex != NONE) {
                    City selectedCity = cities.get(selectedCityIndex);
                    PreferenceHelper.selectCity(selectedCity);
                }
                startMainActivity();
            }
        });
    }

    /**
     * Each fade setup makes its view visible in onAnimationStart, so the view appears only when
     * its one-second fade begins.
     */
    private void setupCityNameAnimation(Interpolator linearInterpolator) {
        cityNameAnimation = new AlphaAnimation(0.0f, 1.0f);
        cityNameAnimation.setInterpolator(linearInterpolator);
        cityNameAnimation.setDuration(1000);
        cityNameAnimation.setAnimationListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                cityName.setVisibility(View.VISIBLE);
            }
        });
    }
    private void setupSeparatorAnimation(Interpolator linearInterpolator) {
        separatorAnimation = new AlphaAnimation(0.0f, 1.0f);
        separatorAnimation.setInterpolator(linearInterpolator);
        separatorAnimation.setDuration(1000);
        separatorAnimation.setAnimationListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                separator.setVisibility(View.VISIBLE);
            }
        });
    }
    private void setupContinueTextAnimation(Interpolator linearInterpolator) {
        continueTextAnimation = new AlphaAnimation(0.0f, 1.0f);
        continueTextAnimation.setInterpolator(linearInterpolator);
        continueTextAnimation.setDuration(1000);
        continueTextAnimation.setAnimationListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                continueText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The marker slides down from 90 dp (converted to pixels) above its place while fading in. The
     * set shares one interpolator and one duration across both children, and fillAfter keeps the
     * final position and opacity.
     */
    private void setupMarkerAnimation(Interpolator interpolator) {
        int yOffset = DisplayHelper.dpToPx(this, 90);
        Animation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                -yOffset,
                Animation.ABSOLUTE,
                0
        );
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        markerAnimationSet = new AnimationSet(true);
        markerAnimationSet.addAnimation(translateAnimation);
        markerAnimationSet.addAnimation(alphaAnimation);
        markerAnimationSet.setDuration(1000);
        markerAnimationSet.setFillAfter(true);
        markerAnimationSet.setInterpolator(interpolator);
        markerAnimationSet.setAnimationListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                marker.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All four animations start together on the first resume only, guarded by
        // isAnimationStarted.
        if (!isAnimationStarted) {
            marker.startAnimation(markerAnimationSet);
            cityName.startAnimation(cityNameAnimation);
            separator.startAnimation(separatorAnimation);
            continueText.startAnimation(continueTextAnimation);
            isAnimationStarted = true;
        }

        // Cache expiry 0 makes the list reload on every resume; a city already chosen or guessed
        // is kept.
        getNetworkSpiceManager().execute(new CityListRequest(), "city_list", 0, new CityListListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The connection completes asynchronously, and the location is read later in onConnected.
        locationClient.connect();
    }

    @Override
    protected void onStop() {
        locationClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation may return null, in which case tryToGuessCity does nothing and the user
        // has to choose manually.
        currentLocation = locationClient.getLastLocation();
        tryToGuessCity();
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * A failed connection leaves currentLocation null, so no city is guessed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Overrides any guessed city. The index matches cities because the dialog's names were built
     * in list order.
     */
    @Override
    public void onSelectedOption(int selectedIndex) {
        selectedCityIndex = selectedIndex;
        cityName.setText(cities.get(selectedIndex).getCityName(
                ConfigurationHelper.getLocale(this)));
    }

    private class CityListListener implements RequestListener<CityList> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // cities keeps its previous value. If no list has ever loaded, taps on the city name
            // do nothing.
            cityName.setText(getString(R.string.choose_the_city));
        }

        @Override
        public void onRequestSuccess(CityList cityList) {
            // Both the list arrival and onConnected call the guess, because either may finish
            // first.
            CityChooserActivity.this.cities = cityList;
            tryToGuessCity();
        }
    }

    /**
     * Runs only when the list and the location are both present and no city is chosen yet, so a
     * user's pick is never overwritten.
     */
    private void tryToGuessCity() {
        if (cities != null && currentLocation != null && selectedCityIndex == NONE) {
            double currentLatitude = currentLocation.getLatitude();
            double currentLongitude = currentLocation.getLongitude();


            // distanceBetween writes the distance in meters into results[0] and the bearings into
            // the other two slots.
            float[] results = new float[3];
            float minDistance = Float.MAX_VALUE;
            City nearestCity = null;
            int index = 0;
            int nearestCityIndex = 0;
            for(City city: cities) {
                double cityLatitude = city.getLatitude();
                double cityLongitude = city.getLongitude();
                Location.distanceBetween(currentLatitude, currentLongitude, cityLatitude , cityLongitude, results);
                float distance = results[0];
                // Strict less-than keeps the earlier city on a tie. For example, distances 5000,
                // 3000, 3000 select index 1.
                if (distance < minDistance) {
                    nearestCity = city;
                    minDistance = distance;
                    nearestCityIndex = index;
                }
                index++;
            }
            // nearestCity stays null only if no distance falls below Float.MAX_VALUE, as with an
            // empty list, and then nothing is selected.
            if (nearestCity != null) {
                selectCity(nearestCity, nearestCityIndex);
            }
        }
    }
    private void selectCity(City nearestCity, int nearestCityIndex) {
        selectedCityIndex = nearestCityIndex;
        cityName.setText(nearestCity.getCityName(ConfigurationHelper.getLocale(this)));
    }

    /**
     * No-op listener, so each animation setup overrides only onAnimationStart.
     */
    static class SimpleAnimationListener implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
