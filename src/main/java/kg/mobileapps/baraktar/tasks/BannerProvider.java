/*
 * Downloads a JSON array of banners and returns one chosen at random, picking the image URL for
 * tablet or phone. The method returns null for an empty array. Download and parse errors are
 * logged and rethrown unchanged.
 */
package kg.mobileapps.baraktar.tasks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.model.Banner;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerProvider {
	private static final String TAG = BannerProvider.class.getSimpleName();

	public static final Banner getRandomBanner(boolean isTablet) throws IOException, JSONException {
		String url = String.format(Locale.US, "http://api.example/ads.json");
		try {
			Ln.d(TAG, "Call web service " + url);
			String content = IOUtils.toString(new URL(url), "UTF-8");
			JSONArray arr = new JSONArray(content);
			if (arr.length() == 0) {
				return null;
			}
			Random random = new Random();
			// Each element has the same chance; a new Random is made per call.
			int index = random.nextInt(arr.length());
			JSONObject object = arr.getJSONObject(index);
			String image;
			// optString gives an empty string when the key is missing, so a Banner may hold empty
			// fields.
			if (isTablet) {
				image = object.optString("ipad_banner_url");
			} else {
				image = object.optString("iphone_banner_url");
			}
			String link = object.optString("link");
			return new Banner(image, link);
		} catch (MalformedURLException e) {
			// MalformedURLException is caught before IOException because it is a subclass; the
			// reverse order would not compile.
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
}
