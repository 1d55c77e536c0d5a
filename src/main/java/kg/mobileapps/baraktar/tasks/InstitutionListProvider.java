package kg.mobileapps.baraktar.tasks;

import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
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

public class InstitutionListProvider {

	private static final String TAG = InstitutionListProvider.class.getSimpleName();
	
	/**
	 * Checks on the server for the list of children of a subcategory. Can throw IOException or JSONException
	 */
	public static final InstitutionList getInstitutionList(long subcategoryId, String appId, AppLocale appLocale, String city) throws IOException, JSONException {
		InstitutionList institutions = new InstitutionList();
		
		String url;
		if (TextUtils.isEmpty(appId)) {
			url = String.format(Locale.US, "http://api.example/subcategories/%d/places.json", subcategoryId);
		} else {
			url = String.format(Locale.US, "http://api.example/%s/subcategories/%d/places.json", appId, subcategoryId);
		}
		if (!TextUtils.isEmpty(city)) {
			url += ("?city=" + URLEncoder.encode(city, "UTF-8"));
		}
		try {
			Ln.d(TAG, "Call web service " + url);
			String response = IOUtils.toString(new URL(url), "UTF-8");
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject subcategoryJsonObject = jsonArray.getJSONObject(i);
				int id = subcategoryJsonObject.getInt("id");
				String addressEn = subcategoryJsonObject.optString("address_en");
				String address = subcategoryJsonObject.optString("address");
				address = TextUtils2.getAppropriateString(appLocale, addressEn, address);
				String nameEn = subcategoryJsonObject.optString("name_en");
				String name = subcategoryJsonObject.optString("name");
				name = TextUtils2.getAppropriateString(appLocale, nameEn, name);
				String descriptionEn = subcategoryJsonObject.optString("description_en");
				String description = subcategoryJsonObject.optString("description");
				description = TextUtils2.getAppropriateString(appLocale, descriptionEn, description);
				double latitude = subcategoryJsonObject.optDouble("latitude", Double.NaN);
				double longitude = subcategoryJsonObject.optDouble("longitude", Double.NaN);
				boolean isFavorite = subcategoryJsonObject.optBoolean("is_favorite", false);
				Institution institution = new Institution(address, id, name, description, latitude, longitude, isFavorite);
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
		return institutions;
	}
}
