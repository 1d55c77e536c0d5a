/*
 * Subclasses reach the three managers through the getters, and fragments reach them through their
 * activity. A bitmap passed to setBackgroundBitmapForRecycling is recycled after super.onDestroy.
 * startMainActivity replaces the current screen with the main screen that suits the device.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import kg.mobileapps.baraktar.helpers.BackgroundHelper;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.spice.ImageSpiceService;
import kg.mobileapps.baraktar.spice.NetworkSpiceService;
import kg.mobileapps.baraktar.spice.NonNetworkSpiceService;

/**
 * Base of every screen: owns the three spice managers, which run while the activity is started.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Built along with each activity object, each one bound to its own spice service class.
     */
    private SpiceManager networkSpiceManager = new SpiceManager(NetworkSpiceService.class);
    private SpiceManager imageSpiceManager = new SpiceManager(ImageSpiceService.class);
    private SpiceManager nonNetworkSpiceManager = new SpiceManager(NonNetworkSpiceService.class);

    private Bitmap backgroundBitmap;

    @Override
    protected void onStart() {
        // Started before super.onStart, which brings the fragments to onActivityCreated and
        // onStart, where they execute their requests.
        networkSpiceManager.start(this);
        imageSpiceManager.start(this);
        nonNetworkSpiceManager.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop, the mirror of the order used in onStart.
        networkSpiceManager.shouldStop();
        imageSpiceManager.shouldStop();
        nonNetworkSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BackgroundHelper.recycle(backgroundBitmap);
    }

    public SpiceManager getNetworkSpiceManager() {
        return networkSpiceManager;
    }

    public SpiceManager getImageSpiceManager() {
        return imageSpiceManager;
    }

    public SpiceManager getNonNetworkSpiceManager() {
        return nonNetworkSpiceManager;
    }

    /**
     * The bitmap is recycled when the activity is destroyed.
     */
    public void setBackgroundBitmapForRecycling(Bitmap bitmap) {
        // A second call replaces the reference, so only the last bitmap given is recycled.
        backgroundBitmap = bitmap;
    }

    public void startMainActivity() {
        // The is_tablet resource chooses TabletMainActivity or MainActivity. finish() then removes
        // the current screen, so Back does not return to it.
        if (ConfigurationHelper.isTablet(this)) {
            startActivity(new Intent(this, TabletMainActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
