package kg.mobileapps.baraktar.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import kg.mobileapps.baraktar.R;

/**
 * City picker. The host receives the chosen index only when OK is pressed.
 */
public class SingleChoiceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	private static final String ARG_CITIES = "cities";
	private static final String ARG_SELECTED_INDEX = "selected_index";

	/*
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 */
	public interface OnDialogSelectorListener {
		public void onSelectedOption(int position);
	}
	
	private OnDialogSelectorListener dialogSelectorCallback;
	/**
	 * Holds the currently marked row. It is updated on every tap and read on OK.
	 */
	private int selectedIndex;
	
	public static SingleChoiceDialogFragment newInstance(String[] cities, int selectedIndex)
	{
		SingleChoiceDialogFragment f = new SingleChoiceDialogFragment();

		Bundle args = new Bundle();
		args.putStringArray(ARG_CITIES, cities);
		args.putInt(ARG_SELECTED_INDEX, selectedIndex);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
    public void onAttach(Activity activity) 
	{
        super.onAttach(activity);

        try {
        	dialogSelectorCallback = (OnDialogSelectorListener) activity;
        } catch (ClassCastException e) {
        	throw new ClassCastException(activity.toString() + " must implement " + OnDialogSelectorListener.class.getSimpleName());
        }
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		Bundle args = getArguments();
		String[] cities = args.getStringArray(ARG_CITIES);
		// Re-read from the arguments each time the dialog is built, so a tap not confirmed with OK
		// is lost if the dialog is recreated.
		selectedIndex = args.getInt(ARG_SELECTED_INDEX);
        
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        // Set the dialog title
        builder.setTitle(R.string.choose_the_city);
        
        // Specify the list array, the items to be selected by default (null for none),
        // and the listener through which to receive callbacks when items are selected
        builder.setSingleChoiceItems(cities, selectedIndex, this);
        
        // Set the action buttons
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        
        return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Button constants are negative and list taps pass the row index (0 or more), so rows land
		// in default.
		switch (which) {
			case Dialog.BUTTON_POSITIVE:
				dialog.dismiss();
				// The dialog is dismissed before the host is called.
				dialogSelectorCallback.onSelectedOption(selectedIndex);
				break;
				
			case Dialog.BUTTON_NEGATIVE:
				// Cancel closes the dialog without calling the host.
				dialog.cancel();
				break;
				
			default:
				// pick the list item
				selectedIndex = which;
				break;
		}
	}
}
