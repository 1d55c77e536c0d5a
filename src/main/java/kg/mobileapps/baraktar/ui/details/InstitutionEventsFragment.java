/*
 * Hosts an institution's event list in a child container and, when a list item is clicked,
 * replaces it with an event detail placed on the child back stack, so that popStack can bring the
 * list back. The parent fragment must implement the nested listener interface. It is told when
 * this fragment starts, when an event is opened and when a detail is closed. When a detail reports
 * an event as seen, its id is inserted through the seen-events content provider and the list is
 * asked to refresh.
 */
package kg.mobileapps.baraktar.ui.details;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.db.data.provider.BaraktarContent;
import kg.mobileapps.baraktar.ui.SpiceFragment;

public class InstitutionEventsFragment extends SpiceFragment implements EventDetailsFragment.EventDetailsFragmentListener {

    /**
     * Key for the institution id argument; onActivityCreated reads it with getLong, so a missing
     * key yields 0.
     */
    public static final String ARGS_INSTITUTION_ID = "institutionId";

    private static final String TAG = InstitutionEventsFragment.class.getSimpleName();
    /**
     * Tag for the list child fragment, used both to add it and to find it again after recreation,
     * so that a second list is not stacked on the first.
     */
    private static final String LIST = "list";

    private OnInstitutionEventsFragmentStartedListener listener;
    private long institutionId;
    private InstitutionEventListFragment institutionEventListFragment;

    @Override
    public void onEventSeen(long eventId) {
        // The seen mark is written and the list refreshed before the parent is told that an event
        // was opened.
        markEventAsSeen(eventId);
        listener.onInstitutionEventOpened();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_institution_event, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The listener is the parent fragment, not the activity; a failed cast is rethrown
            // with a message naming the parent.
            listener = (OnInstitutionEventsFragmentStartedListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    getParentFragment() + " must implement " + OnInstitutionEventsFragmentStartedListener.class
                            .getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments Bundle must have been set by whoever created this fragment, or this call
        // fails.
        institutionId = getArguments().getLong(ARGS_INSTITUTION_ID);

        // A recreated fragment gets its list back from the child fragment manager.
        institutionEventListFragment = (InstitutionEventListFragment) getChildFragmentManager().findFragmentByTag(LIST);
        if (institutionEventListFragment == null) {
            institutionEventListFragment = InstitutionEventListFragment.newInstance(institutionId);

            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, institutionEventListFragment, LIST)
                    .commit();
        }

        if (listener != null)
            listener.onInstitutionEventsFragmentStarted();
    }

    /**
     * Returns true only when a detail was on the child back stack. The parent is then told the
     * event was closed, so a caller can use false to handle Back itself.
     */
    public boolean popStack() {
        boolean poped = false;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            listener.onInstitutionEventClosed();
            poped = true;
        }
        return poped;
    }

    public void onItemClicked(long itemId) {
        EventDetailsFragment eventDetailsFragment = EventDetailsFragment.newInstance(itemId);

        // Back stack entry named "details" lets popStack undo this replace and restore the list.
        getChildFragmentManager().beginTransaction().addToBackStack("details")
                .replace(R.id.fragment_container, eventDetailsFragment).commit();
    }

    private void markEventAsSeen(long id) {
        // Only the event id column is set; ContentValues is sized for that one value.
        ContentValues values = new ContentValues(1);
        values.put(BaraktarContent.SeenEvents.Columns.ID.getName(), id);
        // insert this record through the ContentResolver
        getActivity().getContentResolver().insert(BaraktarContent.SeenEvents.CONTENT_URI, values);

        // refresh adapter
        if (institutionEventListFragment != null) {
            institutionEventListFragment.invalidateList();
        }
    }

    /**
     * Must be implemented by the fragment that contains this one, as checked in onAttach.
     */
    public interface OnInstitutionEventsFragmentStartedListener {

        public void onInstitutionEventsFragmentStarted();

        public void onInstitutionEventOpened();

        public void onInstitutionEventClosed();
    }
}
