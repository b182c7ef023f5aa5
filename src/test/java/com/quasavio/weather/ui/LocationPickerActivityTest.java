/*
 * Drives the location picker under Robolectric: pick builds the activity, checks that row 3 reads
 * Đà Nẵng, clicks a row and waits until the activity finishes. The first test then reads what the
 * pick saved and sent: location id 3, the fetched humidity, a province-change broadcast and the
 * main screen's place name. The second points the server property at a loopback port and expects
 * the failure toast.
 */
package com.quasavio.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavio.weather.Host;
import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.models.Weather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationPickerActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before any activity is built, since picking a row starts a weather fetch.
		Host.servers();
	}

	private LocationPickerActivity pick(int position) throws Exception {
		LocationPickerActivity activity = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.locationListView);
		// Checked before the click, so a reordered list fails here rather than in the weather
		// asserts.
		assertEquals("Đà Nẵng", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.txtCityName)).getText().toString());
		list.performItemClick(null, position, position);
		// The click only starts the work, and the activity finishes when it is done, so waiting on
		// isFinishing keeps the asserts from running ahead of it.
		Host.waitFor(activity::isFinishing);
		return activity;
	}

	@Test
	public void pickingACityFetchesItsWeatherAndTheMainScreenNamesIt() throws Exception {
		pick(3);
		WWSharedPreferences ww = WWSharedPreferences.getInstance(app);
		assertEquals(3, ww.getSelectedLocationId());
		Weather danang = Host.weather(16.0544f, 108.2022f);
		// The saved humidity is a string, so the fetched number is turned into one before
		// comparing.
		assertEquals("" + danang.getAtmosphere().getHumidity(), ww.getLastWeatherInfo().getHumidity());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.quasavio.weather.change_province".equals(i.getAction())));

		ForecastDetailActivity main = Robolectric.buildActivity(ForecastDetailActivity.class).setup().get();
		assertEquals("Đà Nẵng", ((TextView) main.findViewById(R.id.txtLocation)).getText().toString());
		Host.joinFetches();
	}

	@Test
	public void failedFetchToastsAndCloses() throws Exception {
		String server = System.getProperty("quasavio.server");
		System.setProperty("quasavio.server", "http://127.0.0.1:1");
		try {
			pick(1);
			assertEquals(app.getString(R.string.weatherInfoLoadingFail), ShadowToast.getTextOfLatestToast());
		} finally {
			// Put back even when an assert fails, so later tests reach the server again.
			System.setProperty("quasavio.server", server);
		}
	}
}
