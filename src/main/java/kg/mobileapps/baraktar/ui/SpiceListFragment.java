/*
 * Base list fragment that requires its host to be a BaseActivity and keeps a reference to it from
 * attach to detach. isViewDestroyed lets subclasses skip view work when a late asynchronous
 * callback arrives after the view is gone.
 */
package kg.mobileapps.baraktar.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

public class SpiceListFragment extends ListFragment {

    private BaseActivity baseActivity;
    /**
     * True from onDestroyView until the next onViewCreated.
     */
    protected boolean isViewDestroyed;

    public BaseActivity getSpicedActivity() {
        return baseActivity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Failures while removing overscroll header and footer are swallowed so they cannot stop
        // the fragment from starting.
        try {
            // hide Android 2.3 ListView scrolling artifacts
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                getListView().setOverscrollFooter(null);
                getListView().setOverscrollHeader(null);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Checked before super.onAttach, so a wrong host fails at once with IllegalStateException.
        if (!(activity instanceof BaseActivity)) {
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a BaseActivity.");
        }
        baseActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared on detach so getSpicedActivity returns null rather than a stale activity.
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

    /**
     * Clears any checked row and requests a layout so the highlight disappears.
     */
    public void clearChoices() {
        if (!isViewDestroyed) {
            getListView().clearChoices();
            getListView().requestLayout();
        }
    }
}
