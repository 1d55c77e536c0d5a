/*
 * Shows the tours of one tourism type as a child list fragment, and replaces the list with a
 * tour's details on the child back stack. It reports to the parent fragment when it starts and
 * when a tour opens or closes. The tourism type id goes through the arguments from newInstance to
 * onActivityCreated, which either adds the list under the tag LIST or picks up the one the child
 * manager restored. When the details report a tour seen, the tour is written to the seen-tours
 * provider and the list is invalidated. popStack lets the parent send Back here first.
 */
package kg.mobileapps.baraktar.ui.tourism;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.db.data.provider.BaraktarContent;
import kg.mobileapps.baraktar.ui.SpiceFragment;

/**
 * Hosts the tour list as a child fragment and swaps in tour details on a back stack. The parent
 * fragment must implement OnToursFragmentStartedListener.
 */
public class ToursFragment extends SpiceFragment implements TourDetailsFragment.TourDetailsFragmentListener {

    public static final String ARGS_TOURISM_TYPE_ID = "tourismTypeId";
    /**
     * Tag under which the list is both added and looked up; the two uses must match, or a
     * recreated fragment would add a second list.
     */
    private static final String LIST = "list";

    /**
     * The parent fragment, set in onAttach; it receives the started, opened and closed calls.
     */
    private OnToursFragmentStartedListener listener;
    private TourListFragment tourListFragment;

    public static ToursFragment newInstance(long tourismTypeId) {
        ToursFragment fragment = new ToursFragment();
        Bundle args = new Bundle(1);
        args.putLong(ARGS_TOURISM_TYPE_ID, tourismTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTourSeen(long tourId) {
        // The seen mark is written before the parent is told, so its count includes this tour.
        markTourAsSeen(tourId);
        listener.onTourOpened();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_institution_event, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A parent that does not implement the interface makes attach fail with a
            // ClassCastException that names that parent.
            listener = (OnToursFragmentStartedListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    getParentFragment() + " must implement " + OnToursFragmentStartedListener.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        long tourismTypeId = getArguments().getLong(ARGS_TOURISM_TYPE_ID);

        // A recreated fragment gets its list back from the child fragment manager.
        tourListFragment = (TourListFragment) getChildFragmentManager().findFragmentByTag(LIST);
        if (tourListFragment == null) {
            tourListFragment = TourListFragment.newInstance(tourismTypeId);

            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, tourListFragment, LIST).commit();
        }

        if (listener != null)
            listener.onToursFragmentStarted();
    }

    /**
     * Returns true only when a details page was popped.
     */
    public boolean popStack() {
        boolean popped = false;
        // With no entry only the list is showing, so false tells the caller to handle Back itself.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            listener.onTourClosed();
            popped = true;
        }
        return popped;
    }

    public void onItemClicked(long tourId) {
        TourDetailsFragment tourDetailsFragment = TourDetailsFragment.newInstance(tourId);

        // The replace is recorded under "details", so a single popStack brings the list back and
        // the back stack entry keeps it in the manager meanwhile.
        getChildFragmentManager().beginTransaction().addToBackStack("details")
                .replace(R.id.fragment_container, tourDetailsFragment).commit();
    }

    private void markTourAsSeen(long id) {
        ContentValues values = new ContentValues(1);
        // One value, keyed by the tour id; SeenAndOldTest checks that a repeated insert still
        // leaves one row.
        values.put(BaraktarContent.SeenTours.Columns.ID.getName(), id);
        getActivity().getContentResolver().insert(BaraktarContent.SeenTours.CONTENT_URI, values);

        // Null until onActivityCreated has run; invalidating makes the list redraw with the tour
        // marked as seen.
        if (tourListFragment != null) {
            tourListFragment.invalidateList();
        }
    }

    public interface OnToursFragmentStartedListener {

        void onToursFragmentStarted();

        void onTourOpened();

        void onTourClosed();
    }
}
