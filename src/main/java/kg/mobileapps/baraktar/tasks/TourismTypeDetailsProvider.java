/*
 * Loads one tourism type, optionally under an app-specific path, and assembles TourismTypeDetails
 * from four parts of the response object. These are the "tourism_type" section, a "phones" array
 * of numbers, a "banners" array split into normal and large image URLs, and a "tours" array of
 * Tour objects. Texts are resolved per appLocale and image keys are chosen by isTablet. A missing
 * section or a missing id aborts the whole load with a JSONException.
 */
package kg.mobileapps.baraktar.tasks;

import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.TextUtils2;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Tour;
import kg.mobileapps.baraktar.model.TourList;
import kg.mobileapps.baraktar.model.TourismTypeDetails;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourismTypeDetailsProvider {

    private static final String TAG = TourismTypeDetailsProvider.class.getSimpleName();

    public static final TourismTypeDetails getTourismTypeDetails(long tourismTypeId, boolean isTablet, String appId, AppLocale appLocale) throws IOException, JSONException {
        String url;
        // A null or empty appId selects the shared path. Otherwise appId becomes the leading path
        // segment, so appId "demo" with type 5 yields demo/tourism_types/5.json instead of
        // tourism_types/5.json.
        if (TextUtils.isEmpty(appId)) {
            url = String.format(Locale.US, "http://tours.example/tourism_types/%d.json", tourismTypeId);
        } else {
            url = String.format(Locale.US, "http://tours.example/%s/tourism_types/%d.json", appId, tourismTypeId);
        }
        try {
            Ln.d(TAG, "Call web service " + url);

            String response = IOUtils.toString(new URL(url), "UTF-8");

            JSONObject jsonObject = new JSONObject(response);
            JSONObject tourismTypeSection = jsonObject.getJSONObject("tourism_type");
            // The id is taken from the response, not from the tourismTypeId argument, and getInt
            // makes it mandatory.
            int id = tourismTypeSection.getInt("id");
            String descriptionEn = tourismTypeSection.optString("description_en");
            String description = tourismTypeSection.optString("description");
            description = TextUtils2.getAppropriateString(appLocale, descriptionEn, description);

            String nameEn = tourismTypeSection.optString("name_en");
            String name = tourismTypeSection.optString("name");
            name = TextUtils2.getAppropriateString(appLocale, nameEn, name);

            // A missing is_favorite reads as false.
            boolean isFavorite = tourismTypeSection.optBoolean("is_favorite", false);

            List<String> phones = new ArrayList<String>();
            JSONArray phonesSection = jsonObject.getJSONArray("phones");
            for (int i = 0; i < phonesSection.length(); i++) {
                // Each phones element must be a JSON object. A missing "number" key still adds "",
                // so the list length matches the array length.
                String number = phonesSection.getJSONObject(i).optString("number");
                phones.add(number);
            }

            List<String> bannerUrls = new ArrayList<String>();
            List<String> largeBannerUrls = new ArrayList<String>();
            JSONArray bannersSection = jsonObject.getJSONArray("banners");
            for (int i = 0; i < bannersSection.length(); i++) {
                JSONObject bannerObject = bannersSection.getJSONObject(i);

                String imageUrl;
                String largeImageUrl;
                if (isTablet) {
                    imageUrl = bannerObject.optString("ipad_image_url");
                    largeImageUrl = bannerObject.optString("ipad_large_image_url");
                } else {
                    imageUrl = bannerObject.optString("iphone_image_url");
                    largeImageUrl = bannerObject.optString("iphone_large_image_url");
                }
                // Entries are added in pairs, which keeps bannerUrls and largeBannerUrls
                // index-aligned.
                bannerUrls.add(imageUrl);

                largeBannerUrls.add(largeImageUrl);
            }

            // Tours keep the order in which the response lists them.
            TourList tours = new TourList();
            JSONArray tourSection = jsonObject.getJSONArray("tours");
            for (int i = 0; i < tourSection.length(); i++) {
                JSONObject tourObject = tourSection.getJSONObject(i);
                // Each tour requires an id. A missing tourism_type_id becomes 0, and missing texts
                // or icon become "".
                int tourId = tourObject.getInt("id");
                int tourTourismTypeId = tourObject.optInt("tourism_type_id");
                String tourDescriptionEn = tourObject.optString("description_en");
                String tourDescription = tourObject.optString("description");
                tourDescription = TextUtils2.getAppropriateString(appLocale, tourDescriptionEn, tourDescription);

                String tourNameEn = tourObject.optString("name_en");
                String tourName = tourObject.optString("name");
                tourName = TextUtils2.getAppropriateString(appLocale, tourNameEn, tourName);

                String tourSpoilerEn = tourObject.optString("spoiler_en");
                String tourSpoiler = tourObject.optString("spoiler");
                tourSpoiler = TextUtils2.getAppropriateString(appLocale, tourSpoilerEn, tourSpoiler);

                String tourIconUrl;
                if (isTablet) {
                    tourIconUrl = tourObject.optString("ipad_ico_url");
                } else {
                    tourIconUrl = tourObject.optString("iphone_ico_url");
                }
                Tour tour = new Tour(tourId, tourDescription, tourTourismTypeId, tourName, tourSpoiler, tourIconUrl);
                tours.add(tour);
            }

            // An empty phones, banners or tours array gives an empty list, not an error.
            return new TourismTypeDetails(id, name, description, isFavorite, phones, bannerUrls, largeBannerUrls, tours);
        } catch (MalformedURLException e) {
            Ln.e(TAG, "Unable to create URL", e);
            // Handlers go from the most to the least specific exception. Each passes the exception
            // to Ln.e with a message and rethrows it unchanged.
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
