/*
 * Tests reverse geocoding against the local server. The geocode helper stores the coordinates in
 * preferences, and GeoCoder reads them back from there. A named place returns its name and stores
 * a province id. A result with no place name, or no result at all, returns null and sets the
 * stored coordinates to INVALID_LATLNG_VALUE. ReverseGeocode is a separate lookup that returns the
 * address part with padding, hence the trim.
 */
package com.quasavio.weather.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quasavio.weather.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoCoderTest {
	private final WWSharedPreferences ww = WWSharedPreferences.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		Host.servers();
	}

	/**
	 * GeoCoder takes only a context, so the coordinates must reach it through the shared
	 * preferences first.
	 */
	private String geocode(float lat, float lng) {
		ww.setLatitude(lat);
		ww.setLongitude(lng);
		return GeoCoder.geoCodeReverse(RuntimeEnvironment.getApplication());
	}

	@Test
	public void namesThePlaceAndStoresItsProvince() {
		assertEquals("Quận 1", geocode(10.7769f, 106.7009f));
		assertEquals(2, ww.getLastProvinceId());
		assertEquals(10.7769f, ww.getLatitude(), 0);
		assertEquals("Hải Châu", geocode(16.0544f, 108.2022f));
		assertEquals(3, ww.getLastProvinceId());
		assertEquals("Thành phố Huế", geocode(16.4637f, 107.5909f));
		assertEquals(6, ww.getLastProvinceId());
	}

	@Test
	public void noPlaceClearsTheStoredCoordinates() {
		assertNull(geocode(16.1063f, 108.2505f)); // a district, which is no place name
		assertEquals(3, ww.getLastProvinceId());
		assertEquals(WWSharedPreferences.INVALID_LATLNG_VALUE, ww.getLatitude(), 0);
		assertNull(geocode(1.0f, 1.0f)); // no results
		assertEquals(WWSharedPreferences.INVALID_LATLNG_VALUE, ww.getLongitude(), 0);
	}

	@Test
	public void oldGeocoderGivesTheAddressPart() {
		assertEquals("Hoàn Kiếm", ReverseGeocode.getFromLocation(21.0285, 105.8542, 1).trim());
	}
}
