/*
 * Decides at launch whether a window-sized background must be generated before moving on, then
 * forwards to either the city chooser or the main screen. When no background flag is set on a
 * phone, it installs a full-screen layout whose first measure pass reports the window size. That
 * size starts a background request under a fixed cache key, and a non-cancelable progress dialog
 * is shown meanwhile. The request listener hides the dialog and calls startNextActivity. onCreate,
 * onStart and the listener can all reach startNextActivity, but a flag limits it to one navigation
 * per instance.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.Dimensions;
import kg.mobileapps.baraktar.spice.requests.GenerateSeamlessBackgroundRequest;

public class StartActivity extends BaseActivity {
    private static final String TAG = StartActivity.class.getSimpleName();

    private static final String CACHE_KEY_GENERATE_SEAMLESS_BACKGROUND = "generate_seamless_background";
    private static final String TAG_PROGRESS_DIALOG = "progress_dialog";

    /**
     * Window size from the first measure pass; non-null means this instance has already started
     * the background request.
     */
    private Dimensions measuredWindowSize;
    /**
     * Set on the first startNextActivity call, so later calls from onStart or the listener do
     * nothing.
     */
    private boolean isNextActivityStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isBackgroundCreated = PreferenceHelper.isBackgroundCreated();

        // Tablets skip background generation entirely and go straight on.
        if (isBackgroundCreated || ConfigurationHelper.isTablet(this)) {
            startNextActivity();
        } else {
            setMeasuringLayoutAsContentView();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Ln.d(TAG, "onStart");

        boolean isBackgroundCreated = PreferenceHelper.isBackgroundCreated();

        if (isBackgroundCreated) {
            startNextActivity();
        } else {
            // Reattaches a listener to a still-running request with the same key, so a request
            // started before the activity was stopped or recreated still leads on; if none is
            // pending, nothing is attached.
            getNonNetworkSpiceManager().addListenerIfPending(String.class, CACHE_KEY_GENERATE_SEAMLESS_BACKGROUND, new GenerateSeamlessBackgroundRequestListener());
        }
    }

    private void startNextActivity() {
        if (!isNextActivityStarted) {
            isNextActivityStarted = true;
            // Choosing a city comes first when none is stored; the main screen opens directly only
            // once a city is selected.
            if (!PreferenceHelper.isCitySelected()) {
                Intent startCityChooserActivityIntent = new Intent(this, CityChooserActivity.class);
                startActivity(startCityChooserActivityIntent);
                overridePendingTransition(0, android.R.anim.fade_out);
            } else {
                startMainActivity();
            }
        }
    }

    private void setMeasuringLayoutAsContentView() {
        View contentView = new MeasuringLinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        setContentView(contentView);
    }


    private void onWindowsSizeMeasureCompleted(Dimensions windowSize) {
        Ln.d(TAG, "onWindowsSizeMeasureCompleted: " + windowSize.getWidth() + ", " + windowSize.getHeight());
        // onMeasure can run several times per layout, so only the first size starts the request
        // and shows the dialog.
        if (measuredWindowSize == null) {
            showProgressDialog();
            measuredWindowSize = windowSize;
            // The always-expired cache duration is passed with the fixed key that onStart uses to
            // find this request if it is still pending.
            getNonNetworkSpiceManager().execute(new GenerateSeamlessBackgroundRequest(this, measuredWindowSize), CACHE_KEY_GENERATE_SEAMLESS_BACKGROUND, DurationInMillis.ALWAYS_EXPIRED, new GenerateSeamlessBackgroundRequestListener());
        }
    }

    private void showProgressDialog() {
        ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(getString(R.string.preparing_for_the_first_launch));
        // Not cancelable, so the user cannot dismiss it while the background is being generated.
        progressDialogFragment.setCancelable(false);
        progressDialogFragment.show(getSupportFragmentManager(), TAG_PROGRESS_DIALOG);
    }

    private void hideProgressDialog() {
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_PROGRESS_DIALOG);
        if (progressDialogFragment != null) {
            // Allows dismissal even if the result arrives after the activity state has been saved;
            // the null check covers the case where no dialog with that tag is attached.
            progressDialogFragment.dismissAllowingStateLoss();
        }
    }

    public class GenerateSeamlessBackgroundRequestListener implements RequestListener<String> {
        private final String TAG = GenerateSeamlessBackgroundRequestListener.class.getSimpleName();

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure still moves on, just without a generated background.
            showMainActivity();
        }

        private void showMainActivity() {
            hideProgressDialog();
            startNextActivity();
        }

        @Override
        public void onRequestSuccess(String result) {
            Ln.d(TAG, "onRequestSuccess: result = " + result);
            // A null or empty result neither hides the dialog nor navigates.
            if (!TextUtils.isEmpty(result)) {
                showMainActivity();
            }
        }
    }

    public class MeasuringLinearLayout extends LinearLayout {

        public MeasuringLinearLayout(final Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // getSize strips the mode bits, so with the MATCH_PARENT params this is the space the
            // window offers, e.g. an exact 720 by 1280 spec yields Dimensions(720, 1280).
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            onWindowsSizeMeasureCompleted(new Dimensions(width, height));
        }
    }
}
