/*
 * Loads the user's favorite institutions from the network and lists them sorted by name, passing
 * clicks to the host activity through ListFragmentListener. onActivityCreated sets up the adapter
 * and sends a FavoriteListRequest, and invalidateList sends the same request again. Each result
 * comes back through InstitutionListRequestListener. It sets the empty text for success or error,
 * sorts and shows the list, and checks the row of the last clicked institution again.
 */
package kg.mobileapps.baraktar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Collections;
import java.util.Comparator;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.adapters.InstitutionListAdapter;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;
import kg.mobileapps.baraktar.spice.requests.FavoriteListRequest;

public class FavoriteListFragment extends SpiceListFragment {

	private static final String ARG_IS_TABLET = "is_tablet";

	public interface ListFragmentListener {
		void onInstitutionItemClicked(String title, long institutionId);
	}

	private InstitutionListAdapter institutionListAdapter;
	private ListFragmentListener listener;
	/**
	 * Id of the last clicked row, kept so a reload can check that row again; it starts at 0.
	 */
	private long selectedItemId;

	public static FavoriteListFragment newInstance(boolean isTablet) {
		FavoriteListFragment fragment = new FavoriteListFragment();
		Bundle args = new Bundle(1);
		args.putBoolean(ARG_IS_TABLET, isTablet);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ListFragmentListener; otherwise attaching fails with a
		// ClassCastException that names the activity.
		try {
			listener = (ListFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + ListFragmentListener.class.getSimpleName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		boolean isTablet = getArguments().getBoolean(ARG_IS_TABLET);
		// Single choice mode, which lets a row stay checked, is turned on only for tablets.
		if (isTablet) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		institutionListAdapter = new InstitutionListAdapter(getActivity(), false);
		setEmptyText(getString(R.string.not_found));
		setListAdapter(institutionListAdapter);
		setListShown(false);
		// The request is built from the stored app id and the current locale.
		String appId = PreferenceHelper.getAppId();
		AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
		// An always-expired cache duration is passed, with the cache key holding the locale, so
		// each language gets its own entry.
		getSpicedActivity().getNetworkSpiceManager().execute(new FavoriteListRequest(appId, locale),
				"favorites" + locale, DurationInMillis.ALWAYS_EXPIRED,
				new InstitutionListRequestListener());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Saved before notifying the listener, so a later reload can check this row again.
		selectedItemId = id;
		String title = institutionListAdapter.getItem(position).getName();
		listener.onInstitutionItemClicked(title, id);
	}

	public void setInstitutions(InstitutionList institutions) {
		if (!isViewDestroyed) {
			// Sorts the given list in place by name with String.compareTo, so the order is
			// case-sensitive: "Zoo" comes before "bar".
			Collections.sort(institutions, new Comparator<Institution>() {
				@Override
				public int compare(Institution lhs, Institution rhs) {
					return lhs.getName().compareTo(rhs.getName());
				}
			});
			institutionListAdapter.swapInstitutionList(institutions);
			setListShown(true);
		}
	}

	public void invalidateList() {
		if (!isViewDestroyed) {
			// Checked rows are cleared before the reload; the success handler checks the selected
			// row again if it is still in the new list.
			getListView().clearChoices();
			String appId = PreferenceHelper.getAppId();
			AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
			getSpicedActivity().getNetworkSpiceManager().execute(new FavoriteListRequest(appId, locale),
					"favorites" + locale, DurationInMillis.ALWAYS_EXPIRED, new InstitutionListRequestListener());
		}
	}

	public class InstitutionListRequestListener implements RequestListener<InstitutionList> {
		@Override
		public void onRequestFailure(SpiceException exception) {
			// On failure the list is shown empty with an error text in place of the progress
			// state.
			if (!isViewDestroyed) {
				setEmptyText(getString(R.string.error_occured));
				setListShown(true);
			}
		}

		@Override
		public void onRequestSuccess(InstitutionList favorites) {
			// A null result leaves the list hidden.
			if (favorites != null) {
				if (!isViewDestroyed) {
					// The empty text is set before the list, so an empty favorites list shows the
					// empty-favorites note.
					setEmptyText(getString(R.string.empty_favorites_note));
					setInstitutions(favorites);
					// Restore the checked row for the previously selected institution
					int index = 0;
					for (Institution institution : favorites) {
						// The index counts rows in sorted order, because setInstitutions has just
						// sorted this same list in place.
						if (institution.getId() == (int) selectedItemId) {
							getListView().setItemChecked(index, true);
							return;
						}
						++index;
					}
				}
			}
		}
	}
}
