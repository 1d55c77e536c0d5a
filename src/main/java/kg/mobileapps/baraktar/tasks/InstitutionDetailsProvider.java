/*
 * Fetches one institution's details as a JSON object and assembles an InstitutionDetails from its
 * "place" section plus the "phones", "banners", "affiliates", "weblinks" and "events" arrays. Each
 * localized text field is resolved through TextUtils2.getAppropriateString with the given
 * AppLocale. The isTablet flag picks between the ipad_ and iphone_ keys everywhere an image URL is
 * read. The request runs synchronously on the calling thread, and network or JSON errors are
 * logged and rethrown.
 */
package kg.mobileapps.baraktar.tasks;

import android.text.TextUtils;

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
import kg.mobileapps.baraktar.model.Affiliate;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Event;
import kg.mobileapps.baraktar.model.EventList;
import kg.mobileapps.baraktar.model.InstitutionDetails;
import kg.mobileapps.baraktar.model.WebLink;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstitutionDetailsProvider {

	private static final String TAG = InstitutionDetailsProvider.class.getSimpleName();
	
	/**
	 * Checks on the server for the details of the specified institution. Can throw IOException or JSONException
	 */
	public static final InstitutionDetails getInstitutionDetails(long institutionId, boolean isTablet, String appId, AppLocale appLocale) throws IOException, JSONException {
		String url;
		// Without an app id the unscoped path is used: institutionId 42 gives .../places/42.json.
		// With appId "x" the same request becomes .../x/places/42.json.
		if (TextUtils.isEmpty(appId)) {
			url = String.format(Locale.US, "http://api.example/places/%d.json", institutionId);
		} else {
			url = String.format(Locale.US, "http://api.example/%s/places/%d.json", appId, institutionId);
		}
		try {
			Ln.d(TAG, "Call web service " + url);
			String response = IOUtils.toString(new URL(url), "UTF-8");
			JSONObject jsonObject = new JSONObject(response);
			// The getJSONObject call here and the getJSONArray calls below are strict. If "place"
			// or any of the five arrays is absent, the whole call fails with JSONException, even
			// though most fields inside are read with lenient opt getters.
			JSONObject placeSection = jsonObject.getJSONObject("place");
			int id = placeSection.getInt("id");
			String addressEn = placeSection.optString("address_en");
			String address = placeSection.optString("address");
			address = TextUtils2.getAppropriateString(appLocale, addressEn, address);
			String nameEn = placeSection.optString("name_en");
			String name = placeSection.optString("name");
			name = TextUtils2.getAppropriateString(appLocale, nameEn, name);
			String descriptionEn = placeSection.optString("description_en");
			String description = placeSection.optString("description");
			description = TextUtils2.getAppropriateString(appLocale, descriptionEn, description);
			// A missing is_favorite defaults to false, and missing coordinates become NaN.
			boolean isFavorite = placeSection.optBoolean("is_favorite", false);
			double latitude = placeSection.optDouble("latitude", Double.NaN);
			double longitude = placeSection.optDouble("longitude", Double.NaN);
			
			String brandingImageUrl;
			// An absent image key yields an empty string from optString, not null.
			if (isTablet) {
				brandingImageUrl = placeSection.optString("ipad_branding_image_url");
			} else {
				brandingImageUrl = placeSection.optString("iphone_branding_image_url");
			}
			
			List<String> phones = new ArrayList<String>();
			JSONArray phonesSection = jsonObject.getJSONArray("phones");
			for (int i = 0; i < phonesSection.length(); i++) {
				// Each phone entry must be a JSON object. A missing number still adds an empty
				// string, so phones keeps one slot per array element.
				String number = phonesSection.getJSONObject(i).optString("number");
				phones.add(number);
			}
			
			List<String> bannerUrls = new ArrayList<String>();
			List<String> largeBannerUrls = new ArrayList<String>();
			JSONArray bannersSection = jsonObject.getJSONArray("banners");
			// bannerUrls and largeBannerUrls are filled in lockstep, so index i in both lists
			// refers to the same banner even when one of its URLs is empty.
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
				bannerUrls.add(imageUrl);
				largeBannerUrls.add(largeImageUrl);
			}
			
			List<Affiliate> affiliates = new ArrayList<Affiliate>();
			JSONArray affiliatesSection = jsonObject.getJSONArray("affiliates");
			// Affiliates are read without an id. Their four text fields are localized the same way
			// as the place, and missing coordinates become NaN.
			for (int i = 0; i < affiliatesSection.length(); i++) {
				JSONObject affiliateObject = affiliatesSection.getJSONObject(i);
				String affiliateAddressEn = affiliateObject.optString("address_en");
				String affiliateAddress = affiliateObject.optString("address");
				affiliateAddress = TextUtils2.getAppropriateString(appLocale, affiliateAddressEn, affiliateAddress);
				String affiliateNameEn = affiliateObject.optString("name_en");
				String affiliateName = affiliateObject.optString("name");
				affiliateName = TextUtils2.getAppropriateString(appLocale, affiliateNameEn, affiliateName);
				String affiliateInfoEn = affiliateObject.optString("info_en");
				String affiliateInfo = affiliateObject.optString("info");
				affiliateInfo = TextUtils2.getAppropriateString(appLocale, affiliateInfoEn, affiliateInfo);
				String affiliateOperatingEn = affiliateObject.optString("operating_en");
				String affiliateOperating = affiliateObject.optString("operating");
				affiliateOperating = TextUtils2.getAppropriateString(appLocale, affiliateOperatingEn, affiliateOperating);
				double affiliateLatitude = affiliateObject.optDouble("latitude", Double.NaN);
				double affiliateLongitude = affiliateObject.optDouble("longitude", Double.NaN);				
				Affiliate affiliate = new Affiliate(affiliateAddress, affiliateName, affiliateInfo, affiliateOperating, 
						affiliateLatitude, affiliateLongitude);
				affiliates.add(affiliate);
			}
			
			List<WebLink> weblinks = new ArrayList<WebLink>();
			JSONArray weblinksSection = jsonObject.getJSONArray("weblinks");
			for (int i = 0; i < weblinksSection.length(); i++) {
				JSONObject weblinkObject = weblinksSection.getJSONObject(i);
				// The JSON "title" becomes the link label and "link" becomes its URL; either may
				// be an empty string.
				String label = weblinkObject.optString("title");
				String linkUrl = weblinkObject.optString("link");
				WebLink webLink = new WebLink(label, linkUrl);
				weblinks.add(webLink);
			}
			
			EventList events = new EventList();
			JSONArray eventsSection = jsonObject.getJSONArray("events");
			for (int i = 0; i < eventsSection.length(); i++) {
				JSONObject eventObject = eventsSection.getJSONObject(i);
				// Unlike place_id below, a missing or non-numeric event id fails the entire
				// details request.
				int eventId = eventObject.getInt("id");
				
				Date eventDate;
				// A ParseException from DateTimeHelper.toCalendar is logged and replaced by the
				// current time, so one bad date keeps the event instead of dropping it or the
				// whole response.
				try {
					eventDate = DateTimeHelper.toCalendar(eventObject.optString("date")).getTime();
				} catch (ParseException e) {
					Ln.e(TAG, "Can't parse date: " + eventObject.optString("date"), e);
					eventDate = Calendar.getInstance().getTime();
				}
				
				Date creationDate; 
				try {
					// created_at gets the same fallback: a parse failure becomes the current time.
					creationDate = DateTimeHelper.toCalendar(eventObject.optString("created_at")).getTime();
				} catch (ParseException e) {
					Ln.e(TAG, "Can't parse date: " + eventObject.optString("created_at"), e);
					creationDate = Calendar.getInstance().getTime();
				}
				
				// optInt yields 0 when place_id is absent.
				int eventInstitutionId = eventObject.optInt("place_id");
				String eventDescriptionEn = eventObject.optString("description_en");
				String eventDescription = eventObject.optString("description");
				eventDescription = TextUtils2.getAppropriateString(appLocale, eventDescriptionEn, eventDescription);
				String eventNameEn = eventObject.optString("name_en");
				String eventName = eventObject.optString("name");
				eventName = TextUtils2.getAppropriateString(appLocale, eventNameEn, eventName);
				String eventSpoilerEn = eventObject.optString("spoiler_en");
				String eventSpoiler = eventObject.optString("spoiler");
				eventSpoiler = TextUtils2.getAppropriateString(appLocale, eventSpoilerEn, eventSpoiler);
				
				String eventIconUrl;
				if (isTablet) {
					eventIconUrl = eventObject.optString("ipad_ico_url");
				} else {
					eventIconUrl = eventObject.optString("iphone_ico_url");
				}
				Event event = new Event(eventId, eventDate, creationDate, eventDescription, eventInstitutionId, eventName, eventSpoiler, eventIconUrl);
				events.add(event);
			}
			
			// The constructor takes address before id, matching the Institution constructor order
			// used by the list providers.
			return new InstitutionDetails(address, id, name, description, latitude, longitude, isFavorite, phones, bannerUrls, largeBannerUrls, 
					affiliates, weblinks, events, brandingImageUrl);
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
