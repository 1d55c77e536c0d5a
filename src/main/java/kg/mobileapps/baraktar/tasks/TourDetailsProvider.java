/*
 * Fetches one tour by id and builds TourDetails from the response object. The "tour" section
 * becomes a Tour with its texts resolved for appLocale, and the "banners" array becomes two
 * parallel URL lists. The isTablet flag chooses between the ipad_* and iphone_* keys, for the icon
 * and for the banners alike. Network, malformed-URL and JSON failures are rethrown to the caller.
 */
package kg.mobileapps.baraktar.tasks;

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
import kg.mobileapps.baraktar.model.TourDetails;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourDetailsProvider {

    private static final String TAG = TourDetailsProvider.class.getSimpleName();

    public static final TourDetails getTourDetails(long tourId, boolean isTablet, AppLocale appLocale) throws IOException, JSONException {
        // Locale.US keeps the %d id in ASCII digits whatever the device locale, so id 42 yields
        // the path tours/42.json.
        String url = String.format(Locale.US, "http://tours.example/tours/%d.json", tourId);
        try {
            Ln.d(TAG, "Call web service " + url);

            String response = IOUtils.toString(new URL(url), "UTF-8");

            JSONObject jsonObject = new JSONObject(response);

            // getJSONObject and getJSONArray throw JSONException when "tour" or "banners" is
            // absent, while the opt* reads below fall back to "" or 0.
            JSONObject tourObject = jsonObject.getJSONObject("tour");
            int tourismTypeId = tourObject.optInt("tourism_type_id");
            String descriptionEn = tourObject.optString("description_en");
            String description = tourObject.optString("description");
            // Both language variants go to TextUtils2.getAppropriateString with appLocale, and its
            // result replaces the default-language value. Name and spoiler follow the same
            // pattern.
            description = TextUtils2.getAppropriateString(appLocale, descriptionEn, description);

            String nameEn = tourObject.optString("name_en");
            String name = tourObject.optString("name");
            name = TextUtils2.getAppropriateString(appLocale, nameEn, name);

            String spoilerEn = tourObject.optString("spoiler_en");
            String spoiler = tourObject.optString("spoiler");
            spoiler = TextUtils2.getAppropriateString(appLocale, spoilerEn, spoiler);

            String iconUrl;
            if (isTablet) {
                iconUrl = tourObject.optString("ipad_ico_url");
            } else {
                iconUrl = tourObject.optString("iphone_ico_url");
            }
            // The cast keeps only the low 32 bits of tourId, so ids are expected to fit in an int.
            Tour tour = new Tour((int) tourId, description, tourismTypeId, name, spoiler, iconUrl);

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
                // Each banner adds one entry to both lists, "" when a key is missing, so index i
                // in bannerUrls and largeBannerUrls always refers to the same banner.
                bannerUrls.add(imageUrl);

                largeBannerUrls.add(largeImageUrl);
            }

            return new TourDetails(tour, bannerUrls, largeBannerUrls);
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
