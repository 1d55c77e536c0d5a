/*
 * Shows a map with markers for an institution's branches above an expandable list of those
 * branches, and draws a route from the user's best-known location to a chosen destination.
 * onResume requests the institution details with a one-day cache; on success the list is filled,
 * markers are drawn and the destination becomes the institution's own coordinates. The map child
 * calls setupMap once its activity exists, which enables location updates. Each more accurate fix
 * moves userPosition and asks for a new route. Expanding a list row points the destination at that
 * branch and collapsing clears it, and only the route for the latest cache key is drawn. A button
 * toggles a pane hosting a taxi list.
 */
package kg.mobileapps.baraktar.ui.details;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.tjerkw.slideexpandable.library.AbstractSlideExpandableListAdapter;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.Affiliate;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.InstitutionDetails;
import kg.mobileapps.baraktar.model.LatLngList;
import kg.mobileapps.baraktar.spice.requests.DirectionRequest;
import kg.mobileapps.baraktar.spice.requests.InstitutionDetailsRequest;
import kg.mobileapps.baraktar.ui.SpiceListFragment;
import kg.mobileapps.baraktar.ui.TaxiListFragment;

public class InstitutionLocationFragment extends SpiceListFragment implements
        GoogleMap.OnMyLocationChangeListener {

    /**
     * Key for the institution id argument, read in onCreateView.
     */
    public static final String ARGS_INSTITUTION_ID = "institutionId";
    /**
     * Tag under which the map child fragment is placed in the map container.
     */
    public static final String MAP = "map";

    private static final String TAG = InstitutionLocationFragment.class.getSimpleName();
    /**
     * Static, so the GPS warning dialog appears at most once per process, across all instances of
     * this fragment.
     */
    private static boolean gpsMessageAlreadyShown;
    private GoogleMap map;
    private ListView list;
    private View callTaxiPane;
    private Button callTaxiButton;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private LatLng userPosition;
    private LatLng destination;
    private Polyline direction;
    /**
     * Starts at Float.MAX_VALUE so the first non-null fix is accepted; later fixes must report a
     * strictly smaller accuracy radius.
     */
    private float bestAccuracy = Float.MAX_VALUE;
    /**
     * Holds the visibility hint given before the fragment is resumed, so setupMap can apply it
     * when the map is ready.
     */
    private boolean isVisibleToUser;
    private SupportMapFragment supportMapFragment;
    private Marker lastMarker;
    /**
     * Set only by a successful, non-null details response; while false, every onResume requests
     * the details again.
     */
    private boolean isDetailsDownloaded;
    private InstitutionDetails institutionDetails;
    private long institutionId;
    /**
     * Tracks whether the taxi pane is shown, since the pane keeps its visibility during the
     * fade-out.
     */
    private boolean taxiPaneIsVisible;
    /**
     * Key of the most recently requested route, written by each new DirectionRequestListener and
     * cleared on collapse; a response with any other key is not drawn.
     */
    private String lastCacheKey;
    private AffiliateListAdapter listAdapter;
    /**
     * Stays true until the camera has actually been moved to the user, so a fix that arrives
     * before the map exists does not use up the first centring.
     */
    private boolean isFirstChange = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two animations are shared: the fade-out gets a listener on each hide, and the map
        // size controller clears the fade-in listener before reusing it.
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

        View content = inflater.inflate(R.layout.fragment_institution_location, null);

        list = (ListView) content.findViewById(android.R.id.list);

        callTaxiButton = (Button) content.findViewById(R.id.call_taxi_button);
        callTaxiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the pane puts a fresh taxi list into it with replace, not on the back
                // stack.
                if (!taxiPaneIsVisible) {
                    callTaxiPane.startAnimation(fadeInAnimation);
                    callTaxiPane.setVisibility(View.VISIBLE);
                    callTaxiButton.setSelected(true);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.call_taxi_pane, new TaxiListFragment()).commit();
                } else {
                    // The pane is made INVISIBLE only when the fade-out ends, so it stays visible
                    // while it fades.
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            callTaxiPane.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    callTaxiPane.startAnimation(fadeOutAnimation);
                    callTaxiButton.setSelected(false);
                }
                taxiPaneIsVisible = !taxiPaneIsVisible;
            }
        });

        // Assigned after the click listener is set, which works because the listener reads the
        // field only when clicked.
        callTaxiPane = content.findViewById(R.id.call_taxi_pane);

        final View affiliatesSection = content.findViewById(R.id.affiliates_section);

        View mapSizeController = content.findViewById(R.id.map_size_controller);
        mapSizeController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the branch list gives the map more room and reveals the taxi button;
                // showing the list hides the button and the pane and pops the child back stack.
                if (affiliatesSection.getVisibility() == View.VISIBLE) {
                    ((ImageView) v).setImageResource(R.drawable.map_zoom_out);
                    affiliatesSection.setVisibility(View.GONE);
                    fadeInAnimation.setAnimationListener(null);
                    callTaxiButton.startAnimation(fadeInAnimation);
                    callTaxiButton.setVisibility(View.VISIBLE);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.map_zoom_in);
                    affiliatesSection.setVisibility(View.VISIBLE);
                    callTaxiButton.setVisibility(View.INVISIBLE);
                    callTaxiPane.setVisibility(View.INVISIBLE);
                    getChildFragmentManager().popBackStack();
                }
                // Reset in both branches so the next taxi button click shows the pane.
                taxiPaneIsVisible = false;
            }
        });

        // MyMapFragment calls setupMap on this fragment once its own activity is created, so the
        // map is configured only after the child exists.
        supportMapFragment = new MyMapFragment();

        ViewGroup mapContainer = (ViewGroup) content.findViewById(R.id.map_container);
        mapContainer.requestTransparentRegion(mapContainer);

        getChildFragmentManager().beginTransaction().replace(R.id.map_container, supportMapFragment, MAP).commit();
        listAdapter = new AffiliateListAdapter(getActivity());
        // Wraps the branch adapter so tapping the toggle pane in a row expands that row's
        // expandable view.
        SlideExpandableListAdapter expandableAdapter = new SlideExpandableListAdapter(
                listAdapter,
                R.id.expandable_toggle_pane, // resource id of a view in a list item layout that should be used as 'expand' button
                R.id.expandable
        ); // resource id of a view that will be expanded
        expandableAdapter.setOnItemExpandListener(new AbstractSlideExpandableListAdapter.OnItemExpandListener() {
            @Override
            public void onItemExpandStarted(AbstractSlideExpandableListAdapter parent, View view, int position,
                    long id) {
                if (view != null) {
                    ((ImageView) view.findViewById(R.id.expandable_toggle_button)).setImageResource(
                            R.drawable.map_address_arrow_up);
                }
                // Expanding a row makes that branch the route target and asks for a route at once,
                // provided a location fix is already known.
                InstitutionLocationFragment.this.destination = new LatLng(
                        listAdapter.getItem(position).getLatitude(),
                        listAdapter.getItem(position).getLongitude());
                requestForDirections();
            }

            @Override
            public void onItemCollapseStarted(AbstractSlideExpandableListAdapter parent, View view, int position,
                    long id) {
                if (view != null) {
                    ((ImageView) view.findViewById(R.id.expandable_toggle_button)).setImageResource(
                            R.drawable.map_address_arrow_down);
                }
                // NaN is not equal to 0.0, so requestForDirections passes its first guard, removes
                // the old route and then skips the request at the NaN check; later location fixes
                // also draw nothing.
                InstitutionLocationFragment.this.destination = new LatLng(Double.NaN, Double.NaN);
                // A route still on its way is dropped when it arrives.
                lastCacheKey = null;
                clearDirections();
            }
        });
        list.setAdapter(expandableAdapter);

        // The details are requested in onResume, so the id must be read here first.
        institutionId = getArguments().getLong(ARGS_INSTITUTION_ID);
        // The new list and map are empty, so onResume loads the details again.
        isDetailsDownloaded = false;

        return content;
    }

    /**
     * Does nothing, not even clearing the old route, until a location fix exists and the
     * destination has non-zero coordinates. Otherwise the drawn route is removed, and a new one is
     * requested only if neither coordinate is NaN.
     */
    private void requestForDirections() {
        if (userPosition == null || destination == null || destination.latitude == 0.0 || destination.longitude == 0.0) {
            return;
        }
        clearDirections();
        if (!Double.isNaN(destination.latitude) && !Double.isNaN(destination.longitude)) {
            requestForDirection(userPosition, destination);
        }
    }

    public void requestForDirection(final LatLng start, final LatLng destination) {
        if (start == null || destination == null) {
            return;
        }
        // Each coordinate gets exactly five decimals and no forced integer digits. With a '.'
        // separator, start (42.87, 74.59) and destination (42.88, 74.6) give the key
        // "42.8700074.5900042.8800074.60000", and 0.5 becomes ".50000".
        DecimalFormat f = new DecimalFormat("##.00000");
        f.setDecimalSeparatorAlwaysShown(true);
        String cacheKey = f.format(start.latitude) + f.format(start.longitude) + f.format(destination.latitude)
                + f.format(destination.longitude);
        // Building the DirectionRequestListener records cacheKey as lastCacheKey, so any response
        // still pending for an earlier key will not be drawn.
        getSpicedActivity().getNetworkSpiceManager().
                execute(new DirectionRequest(start, destination), cacheKey, 0L,
                        new DirectionRequestListener(cacheKey));
    }

    private void clearDirections() {
        if (direction != null) {
            // The polyline leaves the map, but the field keeps its reference until the next route
            // replaces it.
            direction.remove();
        }
    }

    private void checkIfGpsIsEnabled() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked; the dialog is skipped once shown in this process even
        // if GPS is still off.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !gpsMessageAlreadyShown) {
            showMessageNoGps();
            gpsMessageAlreadyShown = true;
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        Ln.d(TAG, "onMyLocationChange: location = " + location);

        // A fix no more accurate than the best so far is ignored. For example, after a fix of 20
        // m, a 20 m or 35 m fix is dropped and an 8 m fix is taken.
        if (location == null || location.getAccuracy() >= bestAccuracy) {
            return;
        }

        bestAccuracy = location.getAccuracy();
        userPosition = new LatLng(location.getLatitude(), location.getLongitude());
        if (isFirstChange) {
            if (map != null) {
                // Zoom 13 on the first accepted fix that has a map, replacing the zoom 9 city view
                // from setupMap.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(userPosition, 13));
                isFirstChange = false;
            }
        }
        // Each improved fix re-requests the route from the new position to the current
        // destination.
        requestForDirections();
    }

    public void displayDirections(LatLngList points) {
        // isViewDestroyed comes from the base class; once the view is gone, a late route response
        // draws nothing.
        if (!isViewDestroyed) {
            // Blue at alpha 128 of 255, so the 3-pixel route line is about half transparent.
            int color = Color.argb(128, 0, 0, 255);
            PolylineOptions polyline = new PolylineOptions().width(3).color(color);

            // Each consecutive pair is added, so points 0,1,2,3 become vertices 0,1,1,2,2,3; a
            // list with fewer than two points gives an empty line.
            for (int i = 0; i < points.size() - 1; i++) {
                LatLng point1 = points.get(i);
                LatLng point2 = points.get(i + 1);

                polyline.add(new LatLng(point1.latitude, point1.longitude),
                        new LatLng(point2.latitude, point2.longitude));
            }
            if (map != null) {
                // Kept so that clearDirections can remove this route before the next one is drawn.
                direction = map.addPolyline(polyline);
            }
        }
    }

    public void setInstitutionDetails(InstitutionDetails details) {
        if (!isViewDestroyed) {
            this.institutionDetails = details;
            // The branch list is shown first, then markers are drawn from the stored details, then
            // the route to the institution's main coordinates is requested.
            listAdapter.swapList(institutionDetails.getAffiliates());
            drawMarkers();
            this.destination = new LatLng(details.getLatitude(), details.getLongitude());

            requestForDirections();
        }
    }

    private void showMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed by Back or by touching outside it: Yes opens the system
        // location settings and No just closes it.
        builder.setMessage(R.string.gps_is_disabled_warning)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                            @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.no, null);
        builder.show();
    }

    private void drawMarkers() {
        if (!isViewDestroyed && institutionDetails != null) {
            for (Affiliate affiliate : institutionDetails.getAffiliates()) {
                // A branch whose latitude or longitude is within 0.001 degrees of zero is treated
                // as having no location and gets no marker.
                if (Math.abs(affiliate.getLatitude()) < 0.001 || Math.abs(affiliate.getLongitude()) < 0.001) {
                    continue;
                }
                LatLng coord = new LatLng(affiliate.getLatitude(), affiliate.getLongitude());
                if (map != null) {
                    map.addMarker(new MarkerOptions().position(coord).title(affiliate.getName()));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tablet flag is passed into the details request.
        boolean tablet = ConfigurationHelper.isTablet(getActivity());
        if (!isDetailsDownloaded) {
            String appId = PreferenceHelper.getAppId();
            AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
            // Details are cached for one day, keyed by locale, institution and app
            // id.
            getSpicedActivity().getNetworkSpiceManager().
                    execute(new InstitutionDetailsRequest(institutionId, tablet, appId, locale),
                            "place" + locale + institutionId + appId, DurationInMillis.ONE_DAY,
                            new InstitutionDetailsRequestListener());
        }
        // Runs on every resume; the static flag limits the dialog to one appearance.
        checkIfGpsIsEnabled();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before resume the hint is only stored for setupMap; once resumed it goes straight to the
        // map, and the stored field is not updated.
        boolean resumed = isResumed();

        if (!resumed) {
            this.isVisibleToUser = isVisibleToUser;
        } else {
            if (map != null) {
                if (isVisibleToUser) {
                    map.setMyLocationEnabled(true);
                } else {
                    map.setMyLocationEnabled(false);
                }
            }
        }
    }

    private void setupMap() {
        // If getMap returns null, no camera move, no location layer and no location listener are
        // set up for this map.
        map = supportMapFragment.getMap();

        if (map != null) {
            if (PreferenceHelper.isCitySelected()) {
                // The selected city, at zoom 9, is the starting view until the first location fix
                // moves the camera.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(PreferenceHelper.getCityCoords(), 9));
            }

            // Location tracking follows the last stored visibility hint, which defaults to false.
            map.setMyLocationEnabled(isVisibleToUser);

            UiSettings settings = map.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(false);

            map.setOnMyLocationChangeListener(this);
        }
    }

    /**
     * Must be a child of InstitutionLocationFragment; any other parent fails the cast in
     * onActivityCreated.
     */
    public static class MyMapFragment extends SupportMapFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            if (getParentFragment() == null) {
                Ln.d(TAG, "parent fragment is null");
            } else {
                ((InstitutionLocationFragment) getParentFragment()).setupMap();
            }
        }
    }

    public static class AffiliateListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Affiliate> affiliates = new ArrayList<Affiliate>();

        public AffiliateListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Uses the given list itself as the backing list, so getCount and getItem read it
         * directly.
         */
        public void swapList(List<Affiliate> elements) {
            affiliates = elements;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return affiliates.size();
        }

        @Override
        public Affiliate getItem(int position) {
            return affiliates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just row positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: the four text views are found once and kept in a ViewHolder tag
            // on the row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.affiliate_row_item, null);
                TextView titleTextView = (TextView) convertView.findViewById(R.id.affiliate_title);
                TextView addressTextView = (TextView) convertView.findViewById(R.id.affiliate_address);
                TextView detailsTextView = (TextView) convertView.findViewById(R.id.operation_details);
                TextView operationTimeTextView = (TextView) convertView.findViewById(R.id.operation_time);
                holder = new ViewHolder();
                holder.titleTextView = titleTextView;
                holder.addressTextView = addressTextView;
                holder.detailsTextView = detailsTextView;
                holder.operationTimeTextView = operationTimeTextView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Affiliate affiliate = getItem(position);
            holder.titleTextView.setText(affiliate.getName());
            // Each field is trimmed, and the literal text "null" is shown as empty; trim needs a
            // non-null value from the branch.
            String address = affiliate.getAddress().trim();
            if ("null".equals(address)) {
                address = "";
            }
            holder.addressTextView.setText(address);
            String info = affiliate.getInfo().trim();
            if ("null".equals(info)) {
                info = "";
            }
            holder.detailsTextView.setText(info);
            String operationInfo = affiliate.getOperating().trim();
            if ("null".equals(operationInfo)) {
                operationInfo = "";
            }
            holder.operationTimeTextView.setText(operationInfo);
            return convertView;
        }

        static class ViewHolder {
            TextView titleTextView;
            TextView addressTextView;
            TextView detailsTextView;
            TextView operationTimeTextView;
        }
    }

    public class DirectionRequestListener implements RequestListener<LatLngList> {
        private final String cacheKey;

        public DirectionRequestListener(String cacheKey) {
            lastCacheKey = cacheKey;
            this.cacheKey = cacheKey;
        }

        /**
         * A failed route request leaves the map unchanged, with any earlier route already removed
         * by requestForDirections.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }

        @Override
        public void onRequestSuccess(LatLngList points) {
            // only the most recently requested route is drawn
            if (cacheKey.equals(lastCacheKey)) {
                displayDirections(points);
            }
        }
    }

    public class InstitutionDetailsRequestListener implements RequestListener<InstitutionDetails> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed details request is only logged; isDetailsDownloaded stays false, so the
            // next onResume tries again.
            Ln.e(TAG, "InstitutionDetailsRequestListener: onRequestFailure");
        }

        @Override
        public void onRequestSuccess(InstitutionDetails institutionDetails) {
            Ln.d(TAG, "InstitutionDetailsRequestListener: onRequestSuccess. ");
            // Only a non-null result that arrives while the view still exists marks the details as
            // downloaded and fills the list and map.
            if (institutionDetails != null && !isViewDestroyed) {
                Ln.d(TAG, "institutionDetails != null");
                isDetailsDownloaded = true;
                InstitutionLocationFragment.this.setInstitutionDetails(institutionDetails);
            }
        }
    }
}
