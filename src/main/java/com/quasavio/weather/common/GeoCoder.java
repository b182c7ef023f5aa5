/*
 * Reverse-geocodes the stored coordinates through the Google geocoding JSON API and returns a
 * place name, storing a matched province index as a side effect. It reads latitude and longitude
 * from WWSharedPreferences, fetches and parses the response, and walks the first result's address
 * components. From them it picks a sublocality name, or else a second-level area name. When no
 * usable name is found or any exception occurs, it resets the stored coordinates to the invalid
 * value and returns null.
 */
package com.quasavio.weather.common;

import android.content.Context;
import android.text.TextUtils;

import com.json.parsers.JSONParser;
import com.json.parsers.JsonParserFactory;
import com.quasavio.weather.R;
import com.quasavio.weather.utils.DateUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GeoCoder {
	/** http://maps.googleapis.com/maps/api/geocode/json?latlng=40.714224,-73.961452&sensor=true **/
	private static final String GOOGLE_GEOCODE_API = System.getProperty("quasavio.geocoder", "http://maps.googleapis.com") + "/maps/api/geocode/json?latlng=";
	private static final String SENSOR_PARAM = "&sensor=true";

	public static String geoCodeReverse(Context context) {
		String googleReverseGeocodingQuery = null;
		String toReturn = null;
		String province = null;
		WWSharedPreferences ww = new WWSharedPreferences(context);
		float latitude = ww.getLatitude();
		float longitude = ww.getLongitude();

		// E.g. latitude 10.5 and longitude 106.7 give ...latlng=10.5,106.7&sensor=true.
		googleReverseGeocodingQuery = GOOGLE_GEOCODE_API + latitude + "," + longitude + SENSOR_PARAM;

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGetRequest = new HttpGet(googleReverseGeocodingQuery);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGetRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			String msg = new String();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				msg += line;
			}
			JSONParser parser = JsonParserFactory.getInstance().newJsonParser();
			Map<String, ?> json = parser.parseJson(msg);
			List<?> resultsList = (List<?>) json.get("results");
			// Only the first result is read; an empty results list throws and ends in the generic
			// catch.
			Map<?, ?> firstResult = (Map<?, ?>) resultsList.get(0);
			List<?> components = (List<?>) firstResult.get("address_components");
			String subAdministrative = null;
			for (int i = 0; i < components.size(); i++) {
				Map<?, ?> component = (Map<?, ?>) components.get(i);

				// Matches on the string form of the types list, so any type containing the text
				// counts, e.g. sublocality_level_1; a later matching component overwrites an
				// earlier one.
				String types = component.get("types").toString();
				if (types.contains("sublocality")) {
					toReturn = component.get("long_name").toString();
				} else if (types.contains("administrative_area_level_2")) {
					subAdministrative = component.get("long_name").toString();
				} else if (types.contains("administrative_area_level_1")) {
					province = (String) component.get("long_name");
				}
			}
			if (!TextUtils.isEmpty(province)) {
				int i = 0;
				// The stored province id is the index of the first City entry whose normalized
				// name is contained in the normalized province. Entry 2 is replaced before
				// comparing, and no match stores 0.
				String[] cityDisplay = context.getResources().getStringArray(R.array.City);
				cityDisplay[2] = "Hochiminh";
				for (; i < cityDisplay.length; i++) {
					String shortedCityStr = DateUtils.getVNString(cityDisplay[i].toLowerCase());
					if (DateUtils.getVNString(province).contains(shortedCityStr)) {
						ww.setLastProvinceId(i);
						break;
					}
				}
				if (i == cityDisplay.length) {
					ww.setLastProvinceId(0);
				}
			}
			if (TextUtils.isEmpty(toReturn)) {
				// A second-level name containing District is not used as the fallback.
				if (!TextUtils.isEmpty(subAdministrative) && !subAdministrative.contains("District")) {
					toReturn = subAdministrative;
				} else {
					resetLocationInfo(ww);
					return null;
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			resetLocationInfo(ww);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			resetLocationInfo(ww);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			resetLocationInfo(ww);
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			httpClient.getConnectionManager().shutdown();
		}
		return toReturn;
	}

	private static void resetLocationInfo(WWSharedPreferences ww) {
		ww.resetLatitudeValue();
		ww.resetLongitudeValue();
	}
}
