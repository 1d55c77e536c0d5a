/*
 * Holds the hosting BaseActivity from onAttach to onDetach and refuses any other kind of host.
 * Subclasses reach the host's request manager through getSpicedActivity. isViewDestroyed is false
 * from onViewCreated until onDestroyView sets it, and request callbacks check it before touching
 * views.
 */
package kg.mobileapps.baraktar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base for fragments that run requests through the hosting BaseActivity. It tracks
 * isViewDestroyed so late request callbacks can skip UI work.
 */
public class SpiceFragment extends Fragment {

    private BaseActivity baseActivity;
    protected boolean isViewDestroyed;

    public BaseActivity getSpicedActivity() {
        return baseActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        // The check runs before super.onAttach, so a wrong host throws before the fragment is
        // attached.
        if (!(activity instanceof BaseActivity)) {
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a BaseActivity.");
        }
        baseActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // getSpicedActivity returns null from here on.
        baseActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewDestroyed = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        isViewDestroyed = false;
    }
}
