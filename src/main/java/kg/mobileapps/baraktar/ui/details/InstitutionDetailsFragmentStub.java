/*
 * Placeholder that inflates the institution details layout and fills in only its title from the
 * arguments; no pages, tabs or buttons are wired.
 */
package kg.mobileapps.baraktar.ui.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kg.mobileapps.baraktar.R;

public class InstitutionDetailsFragmentStub extends Fragment {
    private static final String ARG_TITLE = "title";

    /**
     * The title goes into the arguments Bundle so it survives recreation; onCreateView reads it
     * back.
     */
    public static InstitutionDetailsFragmentStub newInstance(String title) {
        Bundle args = new Bundle(1);
        args.putString(ARG_TITLE, title);
        InstitutionDetailsFragmentStub institutionDetailsFragmentStub = new InstitutionDetailsFragmentStub();
        institutionDetailsFragmentStub.setArguments(args);
        return institutionDetailsFragmentStub;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the title view is bound; every other view in the layout stays as inflated.
        View view = inflater.inflate(R.layout.fragment_institution_details, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        String title = getArguments().getString(ARG_TITLE);
        titleTextView.setText(title);
        return view;
    }
}
