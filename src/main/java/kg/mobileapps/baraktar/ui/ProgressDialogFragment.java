/*
 * A dialog fragment that shows an indeterminate spinner with a message. The message is kept in the
 * arguments, so a recreated dialog shows the same text.
 */
package kg.mobileapps.baraktar.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A progress dialog with a fixed message.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        Bundle args = new Bundle(1);
        args.putString(ARG_MESSAGE, message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getArguments().getString(ARG_MESSAGE));
        // Indeterminate, since no progress value is ever set on it.
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }
}
