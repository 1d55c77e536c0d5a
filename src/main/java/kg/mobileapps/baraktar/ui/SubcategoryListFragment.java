/*
 * Loads the subcategories of one category over the network and shows them sorted by name,
 * reporting row clicks to the hosting activity. The category id and a tablet flag come in through
 * the arguments built by newInstance. onActivityCreated reads them, installs an empty adapter,
 * hides the list and starts a request cached for an hour per locale and category. The request
 * listener either shows an error text or hands the result to the adapter, and each view update is
 * skipped once isViewDestroyed is set. The host must implement SubcategoryListFragmentListener,
 * which onAttach enforces.
 */
package kg.mobileapps.baraktar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Collections;
import java.util.Comparator;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Subcategory;
import kg.mobileapps.baraktar.model.SubcategoryList;
import kg.mobileapps.baraktar.spice.requests.SubcategoryListRequest;

public class SubcategoryListFragment extends SpiceListFragment {
    private static final String TAG = SubcategoryListFragment.class.getSimpleName();

    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_IS_TABLET = "is_tablet";

    private long categoryId;
    private SubcategoryListAdapter subcategoryListAdapter;
    private SubcategoryListFragmentListener listener;

    /**
     * Stores the values as fragment arguments, which are kept when the system recreates the
     * fragment, unlike constructor parameters.
     */
    public static SubcategoryListFragment newInstance(long categoryId, boolean isTablet) {
        Bundle args = new Bundle(2);
        args.putLong(ARG_CATEGORY_ID, categoryId);
        args.putBoolean(ARG_IS_TABLET, isTablet);
        SubcategoryListFragment subcategoryListFragment = new SubcategoryListFragment();
        subcategoryListFragment.setArguments(args);
        return subcategoryListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Ln.d(TAG, "onAttach");
        super.onAttach(activity);
        try {
            listener = (SubcategoryListFragmentListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the host and the interface it lacks, so a wrongly
            // wired activity fails at attach time instead of on the first click.
            throw new ClassCastException(activity.toString() + " must implement " + SubcategoryListFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Ln.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        categoryId = getArguments().getLong(ARG_CATEGORY_ID);
        boolean isTablet = getArguments().getBoolean(ARG_IS_TABLET);

        if (isTablet) {
            // On tablets the clicked row stays checked, marking the current selection.
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }

        subcategoryListAdapter = new SubcategoryListAdapter(getActivity());
        setListAdapter(subcategoryListAdapter);

        // Shows the progress indicator until a listener calls setListShown(true).
        setListShown(false);

        AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
        // The cache key joins the locale's string form and the category id, e.g. category 7 gives
        // "category" + locale + "7". Each language and category is therefore cached apart and
        // reused for up to one hour.
        getSpicedActivity().getNetworkSpiceManager().execute(new SubcategoryListRequest(categoryId, locale),
                "category" + locale + categoryId, DurationInMillis.ONE_HOUR, new SubcategoryListRequestListener());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Subcategory subcategory = subcategoryListAdapter.getItem(position);
        // id is what the adapter's getItemId returned, i.e. the subcategory's own id, not the row
        // position.
        listener.onSubcategoryItemClicked(subcategory.getName(), id);
    }

    private void setSubcategories(SubcategoryList subcategories) {
        if (!isViewDestroyed) {
            subcategoryListAdapter.swapSubcategoryList(subcategories);
            setListShown(true);
        }
    }

    public interface SubcategoryListFragmentListener {
        void onSubcategoryItemClicked(String subcategoryTitle, long subcategoryId);
    }

    public class SubcategoryListRequestListener implements RequestListener<SubcategoryList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "onRequestFailure", spiceException);
            if (!isViewDestroyed) {
                // The error is shown as the list's empty text, and showing the list replaces the
                // progress indicator with it.
                setEmptyText(getString(R.string.error_occured));
                setListShown(true);
            }
        }

        @Override
        public void onRequestSuccess(SubcategoryList subcategories) {
            Ln.d(TAG, "onRequestSuccess: subcategories = " + subcategories);
            // A null result is ignored, leaving the progress indicator shown; the empty text is
            // set first so an empty list shows the no-subcategories message rather than a blank
            // screen.
            if (subcategories != null && !isViewDestroyed) {
                setEmptyText(getString(R.string.no_categories_in_the_section));
                setSubcategories(subcategories);
            }
        }
    }

    public static class SubcategoryListAdapter extends BaseAdapter {
        /**
         * Starts empty so getCount is 0 before the first result arrives.
         */
        private SubcategoryList subcategoryList = new SubcategoryList();
        private LayoutInflater inflater;

        public SubcategoryListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void swapSubcategoryList(SubcategoryList subcategoryList) {
            // Sorts the passed list in place by name with case-sensitive String.compareTo, so
            // "Zoo" comes before "apple"; every name must be non-null.
            Collections.sort(subcategoryList, new Comparator<Subcategory>() {
                @Override
                public int compare(Subcategory lhs, Subcategory rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            this.subcategoryList = subcategoryList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return subcategoryList.size();
        }

        @Override
        public Subcategory getItem(int position) {
            return subcategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the model id, which ListView passes as the id argument of onListItemClick.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder, so inflating and findViewById happen
            // only for new rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.subcategory_row_item, null);
                TextView titleTextView = (TextView) convertView.findViewById(R.id.institution_title);

                viewHolder = new ViewHolder();
                viewHolder.titleTextView = titleTextView;

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Subcategory subcategory = getItem(position);

            viewHolder.titleTextView.setText(subcategory.getName());
            return convertView;
        }

        static class ViewHolder {
            TextView titleTextView;
        }
    }

}
