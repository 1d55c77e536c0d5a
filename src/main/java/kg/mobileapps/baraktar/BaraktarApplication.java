package kg.mobileapps.baraktar;

import android.app.Application;

import kg.mobileapps.baraktar.helpers.PreferenceHelper;

/**
 * Initializes the preferences before any screen or service reads them.
 */
public class BaraktarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver starts, so all of
        // them may read preferences.
        PreferenceHelper.initialize(this);
    }
}
