/*
 * Downloads all events, optionally filtered by city, and builds an EventList from the JSON array
 * in server order. Each item yields an Event with localized name, description and spoiler, plus an
 * icon URL for tablet or phone. Unparseable dates fall back to the current time. Download and JSON
 * errors are logged and rethrown.
 */
package kg.mobileapps.baraktar.tasks;

import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kg.mobileapps.baraktar.helpers.DateTimeHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.TextUtils2;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Event;
import kg.mobileapps.baraktar.model.EventList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListProvider {
	private static final String TAG = EventListProvider.class.getSimpleName();

	public static final EventList getEventList(boolean isTablet, AppLocale appLocale, String city) throws IOException,
			JSONException {
		String url = String.format(Locale.US, "http://api.example/events.json");
		// A null or empty city means no filter; otherwise the name is URL-encoded so spaces and
		// non-ASCII letters survive the query.
		if (!TextUtils.isEmpty(city)) {
			url += "?city=" + URLEncoder.encode(city, "UTF-8");
		}
		try {
			Ln.d(TAG, "Call web service " + url);
			String content = IOUtils.toString(new URL(url), "UTF-8");

			EventList result = new EventList();
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); ++i) {
				JSONObject item = array.getJSONObject(i);
				// Only id uses getInt, so an item without a numeric id throws and fails the whole
				// list; other fields fall back to defaults.
				int id = item.getInt("id");
				Date date;
				try {
					// A bad date keeps the event and substitutes the current time.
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
				String desc = item.optString("description_en");
				String descRu = item.optString("description");
				// Chooses between the "_en" value and the unsuffixed value according to appLocale.
				desc = TextUtils2.getAppropriateString(appLocale, desc, descRu);
				int placeId = item.optInt("place_id");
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
				Event event = new Event(id, date, createdAt, desc, placeId, name, spoiler, icon);
				result.add(event);
			}
			return result;
		} catch (MalformedURLException e) {
			// MalformedURLException comes first because it subclasses IOException.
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
