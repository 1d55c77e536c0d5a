/*
 * Asks the Google Directions web service for a route between two points and turns the first
 * route's overview polyline into a LatLngList. The JSON response is fetched whole, and only
 * routes[0] is used. decodePoly then expands the encoded string into points. An empty routes array
 * gives an empty list.
 */
package kg.mobileapps.baraktar.tasks;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.model.LatLngList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionProvider {
	private static final String TAG = DirectionProvider.class.getSimpleName();

	public static final LatLngList getDirection(LatLng origin, LatLng destination) throws IOException, JSONException {
		// Locale.US keeps the decimal point in the %f coordinates whatever the device locale.
		String url = String.format(Locale.US,
				"http://maps.googleapis.com/maps/api/directions/json?origin=%f,%f&destination=%f,%f&sensor=false",
				origin.latitude, origin.longitude, destination.latitude, destination.longitude);
		Ln.d(TAG, "Getting direction. Url = " + url);
		try {
			LatLngList result = new LatLngList();
			String content = IOUtils.toString(new URL(url), "UTF-8");
			JSONArray array = new JSONObject(content).getJSONArray("routes");
			if (array.length() > 0) {
				String polyLine = array.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
				result = decodePoly(polyLine);
			}
			return result;
		} catch (MalformedURLException e) {
			Ln.e(TAG, "Unable to create URL", e);
			throw e;
		} catch (IOException e) {
			Ln.e(TAG, "Unable to download content", e);
			throw e;
		} catch (JSONException e) {
			Ln.e(TAG, "Unable to parse content as Json", e);
			throw e;
		}
	}

	/**
	 * Decodes an encoded polyline string into a list of points.
	 */
	private static LatLngList decodePoly(String encoded) {

		LatLngList poly = new LatLngList();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			// Each character minus 63 yields six bits: the low five carry data, least significant
			// group first, and 0x20 means another group follows.
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The lowest bit marks a negative value. For example, 'A' (65) gives 2 and then +1,
			// while '@' (64) gives 1 and then ~0 = -1.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			// Values are deltas, so lat and lng accumulate across points.
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// Coordinates are stored in units of 1E-5 degrees, so a running lat of 1 becomes
			// 0.00001.
			LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
			poly.add(p);
		}

		return poly;
	}
}
