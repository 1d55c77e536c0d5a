/*
 * Supplies a list widget with Institution rows. swapInstitutionList replaces the backing
 * InstitutionList and notifies observers. getView then binds each institution's name, description
 * and address into a reused row layout. Row views are inflated once and carry a ViewHolder in
 * their tag, so later binds skip the view lookups. A star is shown on a row when FavoriteCache
 * reports the institution as a favorite and the adapter was built with stars enabled.
 */
package kg.mobileapps.baraktar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;

public class InstitutionListAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount returns 0 before the first swap.
     */
    private InstitutionList institutionList = new InstitutionList();
    private LayoutInflater inflater;

    private final boolean showStarsForFavorites;

    public InstitutionListAdapter(Context context, boolean showStarsForFavorites) {
        inflater = LayoutInflater.from(context);
        this.showStarsForFavorites = showStarsForFavorites;
    }

    /**
     * Stars are enabled by default.
     */
    public InstitutionListAdapter(Context context){
        this(context, true);
    }

    /**
     * The adapter keeps a new InstitutionList built from the argument. notifyDataSetChanged then
     * makes the list query getCount and getView again.
     */
    public void swapInstitutionList(InstitutionList institutionList) {
        this.institutionList = new InstitutionList(institutionList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return institutionList.size();
    }

    @Override
    public Institution getItem(int position) {
        return institutionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the institution id, not from the position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no recycled row to reuse; otherwise the holder stored in its
        // tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.institution_row_item, null);

            ImageView favoriteImageView = (ImageView) view.findViewById(R.id.favorite);
            TextView titleTextView = (TextView) view.findViewById(R.id.institution_title);
            TextView descriptionTextView = (TextView) view.findViewById(R.id.institution_description);
            TextView addressTextView = (TextView) view.findViewById(R.id.address);

            viewHolder = new ViewHolder();
            viewHolder.favoriteImageView = favoriteImageView;
            viewHolder.titleTextView = titleTextView;
            viewHolder.descriptionTextView = descriptionTextView;
            viewHolder.addressTextView = addressTextView;

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Institution institution = getItem(position);

        viewHolder.titleTextView.setText(institution.getName());
        viewHolder.descriptionTextView.setText(institution.getDescription());
        viewHolder.addressTextView.setText(institution.getAddress());

        Boolean isFavorite = FavoriteCache.instance.isFavorite(FavoriteCache.Type.INSTITUTION, institution.getId());
        // Both branches set visibility because a recycled row keeps the previous row's state. A
        // null or false answer hides the star, and INVISIBLE still reserves the star's space in
        // the row.
        if (isFavorite == Boolean.TRUE && showStarsForFavorites) {
            viewHolder.favoriteImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.favoriteImageView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    static class ViewHolder {
        ImageView favoriteImageView;
        TextView titleTextView;
        TextView descriptionTextView;
        TextView addressTextView;
    }

}
