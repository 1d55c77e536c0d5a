/*
 * Downloads the subcategories of one category as a JSON array and maps each element to a
 * Subcategory holding an id and a localized name. The URL has no app id or other variant. Any
 * network or JSON failure is logged and rethrown, so the caller gets either the full list or an
 * exception.
 */
package kg.mobileapps.baraktar.tasks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.TextUtils2;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Subcategory;
import kg.mobileapps.baraktar.model.SubcategoryList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubcategoryListProvider {
	
	private static final String TAG = SubcategoryListProvider.class.getSimpleName();
	
	/**
	 * Checks on the server for the list of subcategories that accosiated with the category. Can throw IOException or JSONException
	 */
	public static final SubcategoryList getSubcategoryList(long categoryId, AppLocale appLocale) throws IOException, JSONException {
		SubcategoryList subcategories = new SubcategoryList();
		String url = String.format(Locale.US, "http://api.example/subcategories/for_category/%d.json", categoryId);
		try {
			Ln.d(TAG, "Call web service " + url);
			String response = IOUtils.toString(new URL(url), "UTF-8");
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject subcategoryJsonObject = jsonArray.getJSONObject(i);
				// getInt is strict: a missing id aborts the whole list with JSONException.
				int id = subcategoryJsonObject.getInt("id");
				// Both names are trimmed before localization, so whitespace-only values become
				// empty strings. optString returns an empty string for an absent key, so trim is
				// never called on null.
				String nameEn = subcategoryJsonObject.optString("name_en").trim();
				String name = subcategoryJsonObject.optString("name").trim();
				name = TextUtils2.getAppropriateString(appLocale, nameEn, name);
				Subcategory subcategory = new Subcategory(id, name);
				subcategories.add(subcategory);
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
		return subcategories;
	}
}
