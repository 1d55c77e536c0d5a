/*
 * Cuts each background image named in the backgrounds resource array to the window size with
 * BackgroundCreator, off the UI thread, then stores in preferences whether every image succeeded.
 */
package kg.mobileapps.baraktar.spice.requests;

import android.content.Context;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.Dimensions;
import kg.mobileapps.baraktar.tasks.BackgroundCreator;

public class GenerateSeamlessBackgroundRequest extends SpiceRequest<String>{

    public static final String TAG = GenerateSeamlessBackgroundRequest.class.getSimpleName();

    private final Context context;
    private final Dimensions windowSize;

    public GenerateSeamlessBackgroundRequest(Context context, Dimensions windowSize) {
        super(String.class);
        // Only the application context is kept, because the request can outlive the screen that
        // created it, and holding an activity would keep that screen in memory.
        this.context = context.getApplicationContext();
        this.windowSize = windowSize;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        Ln.d(TAG, "GenerateSeamlessBackgroundRequest started");
        String[] backgrounds = context.getResources().getStringArray(R.array.backgrounds);
        BackgroundCreator backgroundCreator = new BackgroundCreator(context, windowSize);
        boolean created = true;
        for (int i=0; i<backgrounds.length; i++) {
            // The non-short-circuit &= still processes every image after a failure: with three
            // images where the second returns false, the third is still created and created ends
            // false; an empty array leaves it true.
            created &= backgroundCreator.createScaledImages(backgrounds[i]);
        }
        Ln.d(TAG, "GenerateSeamlessBackgroundRequest finished");
        // The flag is set only when every image was cut; an exception or a failed image leaves
        // it unset, so generation runs again next time.
        PreferenceHelper.setBackgroundCreated(created);
        return "ok";
    }
}
