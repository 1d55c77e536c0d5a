/*
 * Shows a list of phone numbers where each row has a button that opens the dialer for that number.
 * The fragment arguments pick where the numbers come from. For CUSTOM, onViewCreated pairs two
 * string-array resources into titled Phone entries and passes them to setPhones. For the other
 * kinds, onActivityCreated sends a cached network request by id, and the listeners feed the
 * returned number strings to setPhoneNumbers. Both paths end in PhoneListAdapter.swapList, which
 * picks a one-text or two-text row layout, and then show the list, which stays hidden while
 * loading. Every update is skipped when the inherited isViewDestroyed flag is set.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.InstitutionDetails;
import kg.mobileapps.baraktar.model.Phone;
import kg.mobileapps.baraktar.model.TourismTypeDetails;
import kg.mobileapps.baraktar.spice.requests.InstitutionDetailsRequest;
import kg.mobileapps.baraktar.spice.requests.TourismTypeDetailsRequest;

public class CallFragment extends SpiceListFragment {

    private static final String TAG = CallFragment.class.getSimpleName();

    public static final String ARGS_TYPE = "type";
    public static final String ARGS_ID = "id";
    public static final String ARGS_PHONE_NUMBERS_RES = "phone_numbers_res";
    public static final String ARGS_PHONE_TITLES_RES = "phone_titles_res";

    /**
     * INSTITUTION and TOURISM load numbers over the network by id, while CUSTOM reads them from a
     * pair of array resources.
     */
    public enum Type {
        INSTITUTION,
        TOURISM,
        CUSTOM
    }

    private Type type;
    /**
     * Read from the arguments only for non-CUSTOM types; for CUSTOM it stays 0 and is never used.
     */
    private long id;
    private PhoneListAdapter phoneListAdapter;

    /**
     * The fetch for this id is not started here but in onActivityCreated, after the view exists.
     */
    public static CallFragment newInstance(Type type, long id) {
        Bundle args = new Bundle(2);
        args.putSerializable(ARGS_TYPE, type);
        args.putLong(ARGS_ID, id);

        CallFragment callFragment = new CallFragment();
        callFragment.setArguments(args);
        return callFragment;
    }

    /**
     * Both ids must name string arrays, and the titles array needs at least as many entries as the
     * numbers array, because entries are paired by index.
     */
    public static CallFragment newInstance(int arrayNumbersResId, int arrayTitlesResId) {
        Bundle args = new Bundle(3);
        args.putSerializable(ARGS_TYPE, Type.CUSTOM);
        args.putInt(ARGS_PHONE_NUMBERS_RES, arrayNumbersResId);
        args.putInt(ARGS_PHONE_TITLES_RES, arrayTitlesResId);

        CallFragment callFragment = new CallFragment();
        callFragment.setArguments(args);
        return callFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //dividers as list header and footer instead of between items
        final View footer = LayoutInflater.from(getActivity()).inflate(R.layout.fancy_divider, null);
        final View header = LayoutInflater.from(getActivity()).inflate(R.layout.fancy_divider, null);
        getListView().addFooterView(footer);
        getListView().addHeaderView(header);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);


        // The list stays hidden until setPhones, setPhoneNumbers or a failure listener calls
        // setListShown(true).
        setListShown(false);

        // The adapter has to exist before the CUSTOM branch below calls setPhones, and before any
        // request listener can call back.
        phoneListAdapter = new PhoneListAdapter(getActivity());
        setListAdapter(phoneListAdapter);

        // The type is read here because onActivityCreated, which runs later, branches on this
        // field.
        type = (Type) getArguments().getSerializable(ARGS_TYPE);
        if (type != Type.CUSTOM) {
            id = getArguments().getLong(ARGS_ID);
        } else {
            int phoneNumbersResId = getArguments().getInt(ARGS_PHONE_NUMBERS_RES);
            int phoneTitlesResId = getArguments().getInt(ARGS_PHONE_TITLES_RES);

            String[] numbers = getResources().getStringArray(phoneNumbersResId);
            String[] titles = getResources().getStringArray(phoneTitlesResId);
            List<Phone> phones = new ArrayList<Phone>();
            // The loop runs over numbers.length, so extra titles are ignored, and a titles array
            // shorter than numbers throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < numbers.length; i++) {
                String title = titles[i];
                String number = numbers[i];
                phones.add(new Phone(title, number));
            }

            setPhones(phones);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean isTablet = ConfigurationHelper.isTablet(getActivity());

        AppLocale appLocale = ConfigurationHelper.getLocale(getSpicedActivity());
        // CUSTOM sends no request, since its list was already filled in onViewCreated.
        if (type == Type.INSTITUTION) {
            String appId = PreferenceHelper.getAppId();
            // The cache key is "place" followed by locale, id and app id, so a change in any of
            // them bypasses the cache; a stored result up to one day old is reused.
            getSpicedActivity().getNetworkSpiceManager().execute(
                    new InstitutionDetailsRequest(id, isTablet, appId, appLocale),
                    "place" + appLocale + id + appId,
                    DurationInMillis.ONE_DAY, new InstitutionDetailsRequestListener());
        }
        else if (type == Type.TOURISM) {
            String appId = PreferenceHelper.getAppId();
            getSpicedActivity().getNetworkSpiceManager().execute(
                    new TourismTypeDetailsRequest(id, isTablet, appId, appLocale),
                    "place" + appLocale + id + appId,
                    DurationInMillis.ONE_DAY, new TourismTypeDetailsRequestListener());
        }
    }

    /**
     * Rows show both the title and the number (isNumbersOnly false).
     */
    public void setPhones(List<Phone> phones) {
        if (!isViewDestroyed) {
            phoneListAdapter.swapList(phones, false);
            setListShown(true);
        }
    }
    /**
     * Each number is wrapped in a Phone with a null description, and the numbers-only flag makes
     * the adapter inflate the single-text row layout.
     */
    public void setPhoneNumbers(List<String> phoneNumbers) {
        if (!isViewDestroyed) {

            List<Phone> phones = new ArrayList<Phone>();
            for (String phoneNumber: phoneNumbers) {
                Phone phoneWrap = new Phone(null, phoneNumber);
                phones.add(phoneWrap);
            }

            phoneListAdapter.swapList(phones, true);
            setListShown(true);
        }
    }

    /**
     * Holds the current phones and a layout flag set by swapList, and builds rows whose call
     * button opens the dialer.
     */
    public static class PhoneListAdapter extends BaseAdapter {
        private List<Phone> phones = new ArrayList<Phone>();
        private LayoutInflater inflater;
        private boolean isNumbersOnly;
        private final Context context;

        public PhoneListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the caller's list as given and tells the ListView to rebind every row.
         */
        public void swapList(List<Phone> phones, boolean isNumbersOnly) {
            this.phones = phones;
            this.isNumbersOnly = isNumbersOnly;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return phones.size();
        }

        @Override
        public Phone getItem(int position) {
            return phones.get(position);
        }

        /**
         * The row position doubles as the id, because Phone carries no identifier of its own.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Phone phone = getItem(position);

            final ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view. Its three child views are
            // cached in a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {

                if (isNumbersOnly) {
                    convertView = inflater.inflate(R.layout.call_row_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.call_row_item_2_text_views, null);
                }

                final View callButton = convertView.findViewById(R.id.call_button);
                final TextView primaryTextView = (TextView) convertView.findViewById(android.R.id.text1);
                final TextView secondaryTextView = (TextView) convertView.findViewById(android.R.id.text2);

                viewHolder = new ViewHolder();
                viewHolder.callButton = callButton;
                viewHolder.primaryTextView = primaryTextView;
                viewHolder.secondaryTextView = secondaryTextView;

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // In numbers-only mode the primary text is left alone, and in both layouts the number
            // goes into text2.
            if (!isNumbersOnly) {
                viewHolder.primaryTextView.setText(phone.getDescription());
            }
            viewHolder.secondaryTextView.setText(phone.getNumber());


            // The listener is reattached on every bind, so a recycled button dials the number of
            // the row it now shows, not the one it was created for.
            viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Numbers that fail isGlobalPhoneNumber after trimming are ignored.
                    // ACTION_DIAL only fills in the dialer and does not place the call.
                    String number = phone.getNumber().trim();
                    if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse("tel:" + number));
                        context.startActivity(i);
                    }
                }
            });


            return convertView;
        }

        static class ViewHolder {
            TextView primaryTextView;
            TextView secondaryTextView;
            View callButton;
        }

    }

    /**
     * On failure the error message becomes the empty text and the list is shown, so an error
     * replaces the loading state.
     */
    private class TourismTypeDetailsRequestListener implements RequestListener<TourismTypeDetails> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Ln.e(TAG, "TourismTypeDetailsRequestListener: onRequestFailure");
            if (!isViewDestroyed) {
                setEmptyText(getString(R.string.error_occured));
                setListShown(true);
            }
        }

        @Override
        public void onRequestSuccess(TourismTypeDetails tourismTypeDetails) {
            Ln.d(TAG, "TourismTypeDetailsRequestListener: onRequestSuccess");
            // The empty text is set before the data, so a tourism kind with no phones shows the
            // explanation. A null result leaves the list hidden.
            if (tourismTypeDetails != null && !isViewDestroyed) {
                Ln.d(TAG, "tourismTypeDetails != null");

                setEmptyText(getString(R.string.no_known_phones_for_this_kind_of_tourism));
                setPhoneNumbers(tourismTypeDetails.getPhones());
            }
        }
    }

    /**
     * Mirrors the tourism listener, but with its own empty-list message for an institution that
     * has no phones.
     */
    public class InstitutionDetailsRequestListener implements RequestListener<InstitutionDetails> {
        @Override
        public void onRequestFailure(SpiceException e) {
            Ln.e(TAG, "InstitutionDetailsRequestListener: onRequestFailure");
            if (!isViewDestroyed) {
                setEmptyText(getString(R.string.error_occured));
                setListShown(true);
            }
        }

        @Override
        public void onRequestSuccess(InstitutionDetails institutionDetails) {
            Ln.d(TAG, "InstitutionDetailsRequestListener: onRequestSuccess");
            if (institutionDetails != null && !isViewDestroyed) {
                Ln.d(TAG, "institutionDetails != null");

                setEmptyText(getString(R.string.this_institution_has_no_phones));
                setPhoneNumbers(institutionDetails.getPhones());
            }
        }
    }
}
