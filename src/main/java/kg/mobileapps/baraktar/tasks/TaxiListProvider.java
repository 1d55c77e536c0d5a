/*
 * Downloads the taxi phone feed, optionally narrowed to one city, and turns its top-level JSON
 * array into a PhoneList, with one Phone per element built from its name and phone_number.
 */
package kg.mobileapps.baraktar.tasks;

import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.model.Phone;
import kg.mobileapps.baraktar.model.PhoneList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiListProvider {

    private static final String TAG = TaxiListProvider.class.getSimpleName();

    public static final PhoneList getTaxiList(String city) throws IOException, JSONException {
        // Taxis feed url
        String url = String.format(Locale.US, "http://tours.example/taxis.json");
        // An empty or null city leaves the URL without a query. Otherwise the city is
        // form-encoded, so "Cholpon Ata" becomes "?city=Cholpon+Ata".
        if (!TextUtils.isEmpty(city)) {
            // The encoding runs before the try, so an exception from it bypasses the handlers
            // below.
            url = url + "?city=" + URLEncoder.encode(city, "UTF-8");
        }
        try {
            Ln.d(TAG, "Call web service " + url);

            String response = IOUtils.toString(new URL(url), "UTF-8");

            PhoneList phones = new PhoneList();
            JSONArray phonesArray = new JSONArray(response);
            for (int i = 0; i < phonesArray.length(); i++) {
                JSONObject phoneObject = phonesArray.getJSONObject(i);
                // optString yields "" for a missing key, so an element that lacks a name or number
                // still produces a Phone instead of failing.
                String name = phoneObject.optString("name");
                String number = phoneObject.optString("phone_number");
                // Create phone object
                Phone phone = new Phone(name, number);
                phones.add(phone);
            }
            return phones;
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
