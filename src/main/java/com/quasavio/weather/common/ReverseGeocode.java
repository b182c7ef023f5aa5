package com.quasavio.weather.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ReverseGeocode {
	/**
	 * maxResults is never used. A failed request gives null. If either marker is missing, indexOf
	 * gives -1 and substring throws.
	 */
	public static String getFromLocation(double lat, double lon, int maxResults) {
		// Format for reverse geocoding from Google
		String urlStr = String.format(System.getProperty("quasavio.maps", "http://maps.google.com") + "/maps/geo?q=%1$s,%2$s&output=json&sensor=false", lat, lon);

		// Request Google API and read the response
		String response = "";
		{
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(urlStr);

			try {
				HttpResponse resp = client.execute(get);
				HttpEntity entity = resp.getEntity();
				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
				String buff;
				while (null != (buff = br.readLine())) {
					response += buff;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		// The address text is taken between the "address" key and the "AddressDetails" key.
		int startIndex = response.indexOf("\"address\"");
		int endIndex = response.indexOf("\"AddressDetails\"");
		String address = response.substring(startIndex, endIndex);
		String[] addresses = address.split(",");
		int length = addresses.length;
		// Takes the third comma-separated part from the end; fewer than three parts throws.
		return addresses[length - 3];

	}
}
