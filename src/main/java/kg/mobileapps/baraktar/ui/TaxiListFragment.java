/*
 * Shows the taxi phone numbers for the stored city as a spaced list and opens the dialer for a
 * tapped number. onActivityCreated builds an ArrayAdapter, hides the list and requests the
 * numbers. The listener then fills the adapter or shows an error text, skipping updates once
 * isViewDestroyed is set.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.Phone;
import kg.mobileapps.baraktar.model.PhoneList;
import kg.mobileapps.baraktar.spice.requests.TaxiListRequest;

public class TaxiListFragment extends SpiceListFragment {
    private ArrayAdapter<Phone> listAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ArrayAdapter puts each Phone's toString text into the taxi_button view of every row.
        listAdapter = new ArrayAdapter<Phone>(getActivity(), R.layout.taxi_row_item, R.id.taxi_button, new PhoneList());

        int padingPx = ConfigurationHelper.dipsToPixels(getActivity(), 5);
        // A transparent divider with a 5 dp height leaves gaps between rows without drawing lines.
        getListView().setDivider(getResources().getDrawable(android.R.color.transparent));
        getListView().setDividerHeight(padingPx);

        setListAdapter(listAdapter);

        setListShown(false);

        String cityExternalId = PreferenceHelper.getCityExternalId();
        // Cache key includes the city, so each city's list is cached apart for up to one hour.
        getSpicedActivity().getNetworkSpiceManager().execute(new TaxiListRequest(cityExternalId), "taxi" + cityExternalId, DurationInMillis.ONE_HOUR, new TaxiListListener());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Phone phone = listAdapter.getItem(position);
        // Only numbers accepted by isGlobalPhoneNumber open the dialer; ACTION_DIAL pre-fills the
        // number without placing the call, and other taps do nothing.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phone.getNumber())) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            String telText = "tel:" + phone.getNumber();
            dialIntent.setData(Uri.parse(telText));
            startActivity(dialIntent);
        }
    }

    private void showPhones(PhoneList phones) {
        if (!isViewDestroyed) {
            // Clearing first replaces any earlier list instead of appending to it.
            listAdapter.clear();
            for (Phone phone : phones) {
                listAdapter.add(phone);
            }
            listAdapter.notifyDataSetChanged();
            setListShown(true);
        }
    }

    private class TaxiListListener implements RequestListener<PhoneList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (!isViewDestroyed) {
                // The error becomes the list's empty text, and showing the list swaps the progress
                // indicator for it.
                setEmptyText(getString(R.string.error_occured));
                setListShown(true);
            }
        }

        @Override
        public void onRequestSuccess(PhoneList phones) {
            // A null result keeps the progress indicator shown; setting the empty text first makes
            // an empty result show the empty-list message.
            if (phones != null && !isViewDestroyed) {
                setEmptyText(getString(R.string.taxi_list_is_empty));
                showPhones(phones);
            }
        }
    }
}
