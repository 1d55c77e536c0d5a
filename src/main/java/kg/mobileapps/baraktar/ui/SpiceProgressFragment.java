package kg.mobileapps.baraktar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import kg.mobileapps.baraktar.R;

/**
 * SpiceFragment that shows a progress indicator until its content, or an empty text in place of
 * the content, is shown. Subclasses inflate their content in onCreateView, return
 * super.onCreateView and hand the content over with setContentView in onActivityCreated.
 */
public class SpiceProgressFragment extends SpiceFragment {

    private View progressContainer;
    private ViewGroup contentContainer;
    private TextView emptyView;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress, container, false);
        progressContainer = view.findViewById(R.id.progress_container);
        contentContainer = (ViewGroup) view.findViewById(R.id.content_container);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        return view;
    }

    /**
     * Needs onCreateView to have run, since contentContainer is set there. A new view replaces the
     * previous one rather than being added beside it.
     */
    public void setContentView(View view) {
        if (contentView != null) {
            contentContainer.removeView(contentView);
        }
        contentView = view;
        contentContainer.addView(view);
    }

    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    public void setContentShownNoAnimation(boolean shown) {
        setContentShown(shown, false);
    }

    private void setContentShown(boolean shown, boolean animate) {
        View shownView = shown ? contentContainer : progressContainer;
        View hiddenView = shown ? progressContainer : contentContainer;
        // The fades are only visual. Visibility is set below either way.
        if (animate) {
            hiddenView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            shownView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        } else {
            // Stops any fade still running, so the new state shows at once.
            hiddenView.clearAnimation();
            shownView.clearAnimation();
        }
        hiddenView.setVisibility(View.GONE);
        shownView.setVisibility(View.VISIBLE);
    }

    public void setEmptyText(int resId) {
        emptyView.setText(resId);
    }

    /**
     * With true the empty text replaces the content, and the progress indicator goes away.
     */
    public void setContentEmpty(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        contentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // With false, only the two views change. Whether the progress indicator or the content
        // shows is left to setContentShown.
        if (isEmpty) {
            setContentShown(true);
        }
    }
}
