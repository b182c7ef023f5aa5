/*
 * Tests WWSharedPreferences. A value not yet stored falls back to the old preference file, and a
 * value set later wins over it. The interstitial flag alternates and starts at false. Weather is
 * due when it has never been updated or when the last update is more than thirty minutes old.
 */
package com.quasavio.weather.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WWSharedPreferencesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void unsetValuesComeFromTheOldFile() {
		// commit writes synchronously, so the old file holds these values before getInstance first
		// reads them.
		app.getSharedPreferences("tulu_weather_widget_preferences", Context.MODE_PRIVATE).edit()
				.putFloat("latitude", 10.5f).putFloat("longitude", 106.5f)
				.putString("last_location", "Quận 1").putInt("last_province_id", 2).commit();
		WWSharedPreferences ww = WWSharedPreferences.getInstance(app);
		assertEquals(10.5f, ww.getLatitude(), 0);
		assertEquals(106.5f, ww.getLongitude(), 0);
		assertEquals("Quận 1", ww.getLastLocation());
		assertEquals(2, ww.getLastProvinceId());

		ww.setLatitude(21f);
		ww.setLastProvinceId(5);
		// A new getInstance must return the values set, not the old file's.
		ww = WWSharedPreferences.getInstance(app);
		assertEquals(21f, ww.getLatitude(), 0);
		assertEquals(5, ww.getLastProvinceId());
		// a stored id of 1 (Ha Noi) stays, though the old file holds another
		ww.setLastProvinceId(1);
		assertEquals(1, WWSharedPreferences.getInstance(app).getLastProvinceId());
	}

	@Test
	public void interstitialOnEverySecondCall() {
		WWSharedPreferences ww = WWSharedPreferences.getInstance(app);
		// In a fresh store the first call is false, so the ad comes on the second call and then on
		// every second call after it.
		assertFalse(ww.shouldDisplayInterstitial());
		assertTrue(ww.shouldDisplayInterstitial());
		assertFalse(ww.shouldDisplayInterstitial());
		assertTrue(ww.shouldDisplayInterstitial());
	}

	@Test
	public void weatherIsDueAfterThirtyMinutes() {
		WWSharedPreferences ww = WWSharedPreferences.getInstance(app);
		assertTrue(ww.isNeedUpdateWeather());
		long now = System.currentTimeMillis();
		ww.setLastTimeUpdate(now);
		assertFalse(ww.isNeedUpdateWeather());
		// 29 minutes ago is still fresh and 31 minutes ago is due, so the limit lies between them.
		ww.setLastTimeUpdate(now - 29 * 60 * 1000);
		assertFalse(ww.isNeedUpdateWeather());
		ww.setLastTimeUpdate(now - 31 * 60 * 1000);
		assertTrue(ww.isNeedUpdateWeather());
	}
}
