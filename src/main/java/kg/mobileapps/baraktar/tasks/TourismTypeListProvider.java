/*
 * Downloads the list of tourism types, optionally under an app-specific path. Each element of the
 * top-level JSON array becomes a TourismType with a locale-resolved name and description and a
 * favorite flag. The TourismTypeList is created before the request but is returned only on
 * success; on failure the exception is rethrown instead.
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
import kg.mobileapps.baraktar.model.TourismType;
import kg.mobileapps.baraktar.model.TourismTypeList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourismTypeListProvider {

    private static final String TAG = TourismTypeListProvider.class.getSimpleName();

    public static final TourismTypeList getTourismTypeList(String appId, AppLocale appLocale) throws IOException, JSONException {
        TourismTypeList tourismTypes = new TourismTypeList();
        String url;
        // This follows the same path rule as the detail request. A null or empty appId uses the
        // shared tourism_types.json, and any other appId becomes the first path segment.
        if (TextUtils.isEmpty(appId)) {
            url = String.format(Locale.US, "http://tours.example/tourism_types.json");
        } else {
            url = String.format(Locale.US, "http://tours.example/%s/tourism_types.json", appId);
        }
        try {
            Ln.d(TAG, "Call web service " + url);

            String response = IOUtils.toString(new URL(url), "UTF-8");

            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tourismTypeJsonObject = jsonArray.getJSONObject(i);
                // getInt makes the id mandatory, so a single element without one fails the whole
                // list.
                int id = tourismTypeJsonObject.getInt("id");
                // Names are trimmed before resolution, but descriptions are not. optString returns
                // "" for a missing key, so trim always has a string to work on.
                String nameEn = tourismTypeJsonObject.optString("name_en").trim();
                String name = tourismTypeJsonObject.optString("name").trim();
                name = TextUtils2.getAppropriateString(appLocale, nameEn, name);

                String descriptionEn = tourismTypeJsonObject.optString("description_en");
                String description = tourismTypeJsonObject.optString("description");
                description = TextUtils2.getAppropriateString(appLocale, descriptionEn, description);

                // Defaults to false when is_favorite is absent.
                boolean isFavorite = tourismTypeJsonObject.optBoolean("is_favorite", false);

                TourismType tourismType = new TourismType(id, name, description, isFavorite);
                // Add to list
                tourismTypes.add(tourismType);
            }
            return tourismTypes;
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
}
