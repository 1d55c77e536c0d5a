/*
 * Builds the home search form: a search field with a search button, an emergency widget, an
 * optional holiday view, an exchange-rate table and an advertising banner. User actions are passed
 * to the hosting activity through SearchFormFragmentListener, which onAttach requires the activity
 * to implement. Once the activity exists, two network requests start: one fills the rate table,
 * and one fetches the banner's image path, whose bitmap is then downloaded through the image spice
 * manager and shown. A LocationClient is connected between onStart and onStop so that a search can
 * carry the last known location.
 */
package kg.mobileapps.baraktar.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.HashHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.model.Banner;
import kg.mobileapps.baraktar.model.ExchangeRate;
import kg.mobileapps.baraktar.spice.requests.BannerRequest;
import kg.mobileapps.baraktar.spice.requests.BitmapRequest;
import kg.mobileapps.baraktar.spice.requests.ExchangeRateRequest;

/**
 * The Play Services callbacks registered on the LocationClient are all no-ops; the connection
 * state is only read through isConnected when a search starts.
 */
public class SearchFormFragment extends SpiceFragment implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    private static final String TAG = SearchFormFragment.class.getSimpleName();

    /**
     * Set in onAttach from the host activity, which must implement the interface or attaching
     * fails with ClassCastException.
     */
    private SearchFormFragmentListener listener;

    private EditText searchEditText;

    private ProgressBar exchangeRateProgressBar;
    private View exchangeRateTable;
    private TextView eurExchangeRateTextView;
    private TextView kztExchangeRateTextView;
    private TextView gbpExchangeRateTextView;
    private TextView rubExchangeRateTextView;
    private TextView usdExchangeRateTextView;
    
    private ImageView bannerImageView;

    /**
     * Created in onAttach and connected in onStart, so it exists before any view callback can run
     * startSearch.
     */
    private LocationClient locationClient;

    /**
     * Define the contract with hosting activity
     */
    public interface SearchFormFragmentListener {
        /**
         * Coordinates are in window space: horizontal centre of the widget, and a point half its
         * height above its top edge.
         */
        public void onEmergencyButtonClicked(int posX, int posY);
        public void onHolidayClicked();
        void onSearchFocused();
        void onSearchRequested(String query, Location location);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (SearchFormFragmentListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name so the missing interface is clear in the crash.
            throw new ClassCastException(activity.toString() + " must implement " + SearchFormFragmentListener.class.getSimpleName());
        }

        // The fragment is both the connection and the failure listener.
        locationClient = new LocationClient(activity, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_form, null);

        // The drawer handle is hidden on tablets, where R.bool.is_tablet is true.
        view.findViewById(R.id.drawer_handle).setVisibility(getResources().getBoolean(R.bool.is_tablet) ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.emergency_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    // Example: a widget at window position (100, 400) sized 80 by 40 reports (100
                    // + 40, 400 - 20) = (140, 380).
                    listener.onEmergencyButtonClicked(location[0] + v.getWidth() / 2, location[1] - v.getHeight() / 2);
                }
            }
        });
        
        View holiday = view.findViewById(R.id.holiday);
		// Some layouts have no holiday view, so the listener is only attached when it is found.
		if (holiday != null) {
			holiday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onHolidayClicked();
					}
				}
				
			});
		}
        
        bannerImageView = (ImageView) view.findViewById(R.id.banner);

        searchEditText = (EditText) view.findViewById(R.id.search_text);
        searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				boolean isHandled = false;
		        // Only the keyboard's search action is consumed; returning false for other actions
		        // leaves them to the default handling.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	startSearch(v.getText().toString());
		            isHandled = true;
		        }
				return isHandled;
			}
        });
        // A click on a field that already has focus raises no focus change, so the click listener
        // also reports onSearchFocused.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // send event to open
                listener.onSearchFocused();
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    listener.onSearchFocused();
                }
            }
        });

        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(final View v) {
				// Same path as the keyboard search action, so both apply the empty-query check in
				// startSearch.
				startSearch(searchEditText.getText().toString());
			}
		});
        
        exchangeRateProgressBar = (ProgressBar) view.findViewById(R.id.exchange_rate_progress_indicator);
        exchangeRateTable = view.findViewById(R.id.exchange_rate_table);
        eurExchangeRateTextView = (TextView) view.findViewById(R.id.exchange_rate_euro);
        // The KZT and GBP views may be absent from a layout; setExchangeRate null-checks only
        // these two.
        kztExchangeRateTextView = (TextView) view.findViewById(R.id.exchange_rate_kzt);
        gbpExchangeRateTextView = (TextView) view.findViewById(R.id.exchange_rate_gbp);
        rubExchangeRateTextView = (TextView) view.findViewById(R.id.exchange_rate_rub);
        usdExchangeRateTextView = (TextView) view.findViewById(R.id.exchange_rate_usd);

        
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        locationClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnecting before super.onStop pairs with the connect in onStart, so the client is
        // only connected while the fragment is started.
        locationClient.disconnect();
        super.onStop();
    }

    /**
     * Both requests go through RoboSpice with a cache key and a one-hour expiry, so a result
     * cached under "exchange_rate" or "banner" within the last hour is reused instead of fetched
     * again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*
         * Retrieve exchange rate from server 
         */
        getSpicedActivity().getNetworkSpiceManager().execute(new ExchangeRateRequest(), 
															 "exchange_rate", 
															 DateUtils.HOUR_IN_MILLIS, 
															 new ExchangeRateRequestListener());

        /*
         * Retrieve banner url 
         */
        boolean isTablet = ConfigurationHelper.isTablet(getActivity());
        // The tablet flag is passed so the server can return a banner sized for the device.
        getSpicedActivity().getNetworkSpiceManager().execute(new BannerRequest(isTablet), 
															 "banner",
															 DateUtils.HOUR_IN_MILLIS, 
															 new BannerUrlRequestListener());
    }

    /**
     * A null or empty query does nothing. The location is null when the client is not connected,
     * and getLastLocation may also return null when no fix is known.
     */
    private void startSearch(String query) {
        if (listener != null && !TextUtils.isEmpty(query)) {
            Location currentLocation = null;
            if (locationClient != null && locationClient.isConnected()) {
                currentLocation = locationClient.getLastLocation();
            }
            listener.onSearchRequested(query, currentLocation);
        }
    }

    /**
     * Leaves the progress bar showing in place of the table; used when the rates fail to load or
     * come back null. Does nothing once isViewDestroyed is set.
     */
    public void hideExchangeRate() {
        if (!isViewDestroyed) {
            exchangeRateTable.setVisibility(View.INVISIBLE);
            exchangeRateProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setExchangeRate(ExchangeRate exchangeRate) {
        if (!isViewDestroyed) {
            // The progress bar is hidden first and the table is shown last, after every available
            // rate has been written.
            exchangeRateProgressBar.setVisibility(View.INVISIBLE);
            
            // Numbers use the device locale's separators; each value is inserted into the
            // exchange_rate_template string.
            DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.getDefault());
            
            eurExchangeRateTextView.setText(getString(R.string.exchange_rate_template, formatter.format(exchangeRate.getExchangeRate(ExchangeRate.Currency.EUR))));

            if (kztExchangeRateTextView != null) {
                kztExchangeRateTextView.setText(getString(R.string.exchange_rate_template, formatter.format(exchangeRate.getExchangeRate(ExchangeRate.Currency.KZT))));
            }

            if (gbpExchangeRateTextView != null) {
                gbpExchangeRateTextView.setText(getString(R.string.exchange_rate_template, formatter.format(exchangeRate.getExchangeRate(ExchangeRate.Currency.GBP))));
            }

            rubExchangeRateTextView.setText(getString(R.string.exchange_rate_template, formatter.format(exchangeRate.getExchangeRate(ExchangeRate.Currency.RUB))));
            usdExchangeRateTextView.setText(getString(R.string.exchange_rate_template, formatter.format(exchangeRate.getExchangeRate(ExchangeRate.Currency.USD))));
            exchangeRateTable.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A failure is ignored and leaves the banner view empty. A success with a null banner or an
     * empty image path fetches nothing.
     */
    private class BannerUrlRequestListener implements RequestListener<Banner> {
		@Override
		public void onRequestFailure(SpiceException ex) {
			// ignored
		}
		
		@Override
		public void onRequestSuccess(Banner banner) {
			if (banner != null && !TextUtils.isEmpty(banner.getImageUrl())) {
				// fetch the banner image
				downloadBanner(banner);
			}
		}
    }
    
    /**
     * getActivity returns null once detached, in which case no download starts.
     */
    private void downloadBanner(final Banner banner) {
    	if (getActivity() != null) {
        	// create cache file
        	File outputDir = getActivity().getCacheDir();
    		// The image URL is the banner's relative path appended to a fixed host. Its MD5 serves
    		// both as the cache file name in the app cache directory and as the spice cache key,
    		// with a one-week expiry.
    		File outputFile;

    		// get image
    		String imageUrl = String.format(Locale.US, "http://navigator.example%s", banner.getImageUrl());
    		
    		// create cache file name
    		String fileName = HashHelper.md5(imageUrl);
    		outputFile = new File(outputDir, fileName);
    		
    		// fetch the bitmap
			BitmapRequest request = new BitmapRequest(imageUrl, null, outputFile);
			getSpicedActivity().getImageSpiceManager().execute(request, fileName, DateUtils.WEEK_IN_MILLIS, new BitmapRequestListener(outputFile, banner));
    	}
    	
    }
    
    /**
     * Deletes the output file on both success and failure, so downloaded files do not pile up in
     * the cache directory.
     */
    private class BitmapRequestListener implements RequestListener<Bitmap> {
    	private final File cacheFile;
    	private final Banner banner;
    	
    	public BitmapRequestListener(File cacheFile, Banner banner) {
			this.cacheFile = cacheFile;
			this.banner = banner;
		}
    	
    	@Override
		public void onRequestFailure(SpiceException ex) {
			cacheFile.delete();
		}
		
		@Override
		public void onRequestSuccess(Bitmap bitmap) {
			cacheFile.delete();

			if (bitmap != null) {
				// The link URL is taken from the same Banner object that produced the image.
				showBanner(bitmap, banner.getLinkUrl());
			}
		}
    }
    
    /**
     * Tapping the banner opens its link with ACTION_VIEW. Any exception, for example when no app
     * can handle the intent, is swallowed so the tap does nothing.
     */
    private void showBanner(Bitmap bitmap, final String linkUrl) {
        if (!isViewDestroyed) {
        	// set Bitmap
        	bannerImageView.setImageBitmap(bitmap);
        	bannerImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
						startActivity(browserIntent);
					} catch (Exception e) {
						// do nothing
					}
				}
			});
        }
	}

    @Override
    public void onConnected(Bundle bundle) {
        // ignore
    }

    @Override
    public void onDisconnected() {
        // ignore
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // ignore
    }


    /**
     * Both a failure and a null result end in hideExchangeRate, so the table is only shown for
     * real data.
     */
    public class ExchangeRateRequestListener implements RequestListener<ExchangeRate> 
    {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "Can't get exchange rate");
            hideExchangeRate();
        }

        @Override
        public void onRequestSuccess(final ExchangeRate exchangeRate) {
            if (exchangeRate != null) {
                setExchangeRate(exchangeRate);
                Ln.d(TAG, "Got exchange rate. " + exchangeRate.toString());
            } else {
                hideExchangeRate();
                Ln.d(TAG, "Exchange rate cache is null");
            }
        }

    }
}
