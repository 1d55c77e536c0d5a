package kg.mobileapps.baraktar.tasks;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import kg.mobileapps.baraktar.helpers.Ln;

/**
 * Business layer helper class used to sending HTTP requests to the
 * application server whenever the device is registered or unregistered.
 */
public final class GCMServerUtilities {

    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    private static final String TAG = GCMServerUtilities.class.getSimpleName();
    
    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     */
    public static boolean register(final Context context, final String regId, final String appId) {
    	Ln.i(TAG, "registering device (regId = " + regId + ")");
    	
        // Once GCM returns a registration id, we need to register on our server as well.
        String serverUrl = String.format(Locale.US, "http://api.example/push_notification/android/register/%s/%s", regId, appId);
        // This map is passed to post() but never sent with the request.
        Map<String, String> params = new HashMap<String, String>();
        
        // Starting delay is 2000-2999 ms and doubles after each failure. For example, 2500 gives
        // sleeps of 2500, 5000, 10000 and 20000 ms, about 37.5 s in all across five attempts.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        
        // As the server might be down, we will retry it a couple
        // times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
        	Ln.d(TAG, "Attempt #" + i + " to register");
            try {
            	post(serverUrl, params);
                // The "registered on server" flag is set only after the server answered 200.
                GCMRegistrar.setRegisteredOnServer(context, true);
                return true;
            } catch (IOException e) {
                // Any error is retried.
            	Ln.e(TAG, "Failed to register on attempt " + i, e);
                // There is no sleep after the last failed attempt; the loop simply gives up.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                	Ln.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException interruptedException) {
                	Ln.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag so the caller can still see the interruption
                    // after we return.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        return false;
    }
    
    private static void post(String endpoint, Map<String, String> params) throws IOException {
		URL url;
		try {
			
			// A bad URL becomes an unchecked IllegalArgumentException. The retry loop in
			// register() does not catch it.
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		// The timeout applies only to connecting; reading the body has no limit set here.
		HttpRequest request = HttpRequest.post(url).connectTimeout(5000);
		// body() performs the request, so the later code() calls read the status of that same
		// response.
		Ln.d(TAG, "response body: " + request.body());
		Ln.d(TAG, "response code: " + request.code());
		int status = request.code();
		// Any status other than 200 becomes an IOException, which register() treats as retryable.
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("Post failed with error code " + status);
		}
	}
    
    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId, final String appId) {
    	Ln.i(TAG, "unregistering device (regId = " + regId + ")");
        
        String serverUrl = String.format(Locale.US, "http://api.example/push_notification/android/unregister/%s/%s", regId, appId);
        Map<String, String> params = new HashMap<String, String>();

        try {
        	post(serverUrl, params);
        	// The flag is cleared only when the server confirms. On failure it keeps its previous
        	// value.
        	GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (IOException e) {
        	
        }
    }
}
