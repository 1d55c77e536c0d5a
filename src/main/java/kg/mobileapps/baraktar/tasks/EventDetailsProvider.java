/*
 * Loads one event by id together with its banner images. The JSON "event" object is read into an
 * Event with localized text and a device-specific icon. The "banners" array becomes two lists
 * whose entries match by position. Unparseable dates fall back to the current time. Download and
 * JSON errors are logged and rethrown.
 */
package kg.mobileapps.baraktar.tasks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kg.mobileapps.baraktar.helpers.DateTimeHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.TextUtils2;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Event;
import kg.mobileapps.baraktar.model.EventDetails;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailsProvider {
	private static final String TAG = EventDetailsProvider.class.getSimpleName();

	public static final EventDetails getEventDetails(long eventId, boolean isTablet, AppLocale appLocale)
			throws IOException, JSONException {
		// Locale.US keeps the id in plain ASCII digits.
		String url = String.format(Locale.US, "http://api.example/events/%d.json", eventId);
		try {
			Ln.d(TAG, "Call web service " + url);
			String content = IOUtils.toString(new URL(url), "UTF-8");
			JSONObject object = new JSONObject(content);
			JSONObject item = object.getJSONObject("event");

			Date date;
			// A bad date does not fail the call; the current time is used and the error is logged.
			try {
				date = DateTimeHelper.toCalendar(item.optString("date")).getTime();
			} catch (ParseException e) {
				Ln.e(TAG, "Can't parse date: " + item.optString("date"), e);
				date = Calendar.getInstance().getTime();
			}
			Date createdAt;
			try {
				createdAt = DateTimeHelper.toCalendar(item.optString("created_at")).getTime();
			} catch (ParseException e) {
				Ln.e(TAG, "Can't parse date: " + item.optString("created_at"), e);
				createdAt = Calendar.getInstance().getTime();
			}
			// optInt returns 0 when place_id is missing or not a number.
			int placeId = item.optInt("place_id");
			String desc = item.optString("description_en");
			String descRu = item.optString("description");
			// Each text field is read from an "_en" key and an unsuffixed key, and
			// TextUtils2.getAppropriateString chooses between them using appLocale.
			desc = TextUtils2.getAppropriateString(appLocale, desc, descRu);
			String name = item.optString("name_en");
			String nameRu = item.optString("name");
			name = TextUtils2.getAppropriateString(appLocale, name, nameRu);
			String spoiler = item.optString("spoiler_en");
			String spoilerRu = item.optString("spoiler");
			spoiler = TextUtils2.getAppropriateString(appLocale, spoiler, spoilerRu);
			String icon;
			if (isTablet) {
				icon = item.optString("ipad_ico_url");
			} else {
				icon = item.optString("iphone_ico_url");
			}
			Event event = new Event((int) eventId, date, createdAt, desc, placeId, name, spoiler, icon);

			// Both lists get one entry per banner, so index i in each refers to the same banner.
			List<String> bannerUrls = new ArrayList<String>();
			List<String> largeBannerUrls = new ArrayList<String>();
			// getJSONArray throws when "banners" is absent, which fails the whole call.
			JSONArray banners = object.getJSONArray("banners");
			for (int i = 0; i < banners.length(); ++i) {
				JSONObject banner = banners.getJSONObject(i);
				String imageUrl;
				String largeImageUrl;
				if (isTablet) {
					imageUrl = banner.optString("ipad_image_url");
					largeImageUrl = banner.optString("ipad_large_image_url");
				} else {
					imageUrl = banner.optString("iphone_image_url");
					largeImageUrl = banner.optString("iphone_large_image_url");
				}

				bannerUrls.add(imageUrl);
				largeBannerUrls.add(largeImageUrl);
			}
			return new EventDetails(event, bannerUrls, largeBannerUrls);
		} catch (MalformedURLException e) {
			// MalformedURLException must be caught before its superclass IOException.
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
