/*
 * Downloads the favourites for one app id as a JSON array and turns each element into an
 * Institution, collected in an InstitutionList. With a null or empty appId it returns an empty
 * list without contacting the server. Download and parse failures are logged and rethrown, so the
 * caller gets either the full list or an exception.
 */
package kg.mobileapps.baraktar.tasks;

import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.TextUtils2;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListProvider {

	private static final String TAG = InstitutionListProvider.class.getSimpleName();
	
	/**
	 * Checks on the server for the list of institutions marked as 'favorite'. Can throw IOException or JSONException
	 */
	public static final InstitutionList getFavoriteList(String appId, AppLocale appLocale) throws IOException, JSONException {
		InstitutionList institutions = new InstitutionList();
		// A null or empty appId skips the request entirely, and the caller receives an empty list
		// rather than an error.
		if (!TextUtils.isEmpty(appId)) {
			String url = String.format(Locale.US, "http://api.example/%s/favourites.json", appId);		
			try {
				Ln.d(TAG, "Call web service " + url);
				// Reads the whole response body as UTF-8 text in one blocking network call, so
				// this method must not run on the Android main thread.
				String response = IOUtils.toString(new URL(url), "UTF-8");
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject institutionJsonObject = jsonArray.getJSONObject(i);
					// getInt is strict: a missing or non-numeric id throws JSONException and
					// aborts the whole list. The text fields use optString, which yields an empty
					// string for an absent key.
					int id = institutionJsonObject.getInt("id");
					String addressEn = institutionJsonObject.optString("address_en");
					String address = institutionJsonObject.optString("address");
					address = TextUtils2.getAppropriateString(appLocale, addressEn, address);
					String nameEn = institutionJsonObject.optString("name_en");
					String name = institutionJsonObject.optString("name");
					name = TextUtils2.getAppropriateString(appLocale, nameEn, name);
					String descriptionEn = institutionJsonObject.optString("description_en");
					String description = institutionJsonObject.optString("description");
					description = TextUtils2.getAppropriateString(appLocale, descriptionEn, description);
					// NaN marks a missing coordinate, so callers have to test with Double.isNaN;
					// comparing to zero would not detect it.
					double latitude = institutionJsonObject.optDouble("latitude", Double.NaN);
					double longitude = institutionJsonObject.optDouble("longitude", Double.NaN);
					// The last argument is fixed to true, so every entry from this endpoint is
					// built as a favourite and no is_favorite field is read.
					Institution institution = new Institution(address, id, name, description, latitude, longitude, true);
					institutions.add(institution);
				}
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
		return institutions;
	}
}
