/*
 * Tests the launcher screen against the local server. The shown weather must match what
 * Host.weather gets for the same place, and refresh must fetch again for a moved place. A failed
 * fetch must show a toast, and every second back press must open the house ad. The three buttons
 * must open their screens, and a daily alarm must be set for 23:47 local time.
 */
package com.quasavio.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.quasavio.ad.model.AdInfo;
import com.quasavio.ad.ui.InterstitialAdActivity;
import com.quasavio.weather.Host;
import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.models.Weather;
import com.quasavio.weather.service.NotifReceiver;
import com.quasavio.weather.utils.ImageSourceUtils;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForecastDetailActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private WWSharedPreferences ww;

	@Before
	public void setUp() throws Exception {
		Host.servers();
		ww = WWSharedPreferences.getInstance(app);
	}

	private static int iconOf(Drawable drawable) {
		// Returns the resource id a drawable was made from, so icons can be compared as ids.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private ForecastDetailActivity openAndWait() throws Exception {
		ForecastDetailActivity activity = Robolectric.buildActivity(ForecastDetailActivity.class).setup().get();
		// The progress dialog pd closing is the test's sign that the fetch has ended.
		Host.waitFor(() -> !activity.pd.isShowing());
		return activity;
	}

	@Test
	public void showsTheServersWeatherForTheStoredPlace() throws Exception {
		ww.setLatitude(10.7769f);
		ww.setLongitude(106.7009f);
		ForecastDetailActivity activity = openAndWait();
		// Sends the same request the app makes, so expected values come from the server rather
		// than from constants in the test.
		Weather weather = Host.weather(10.7769f, 106.7009f);

		int code = weather.getCondition().getCode();
		String[] names = app.getResources().getStringArray(R.array.weather);
		// The condition code indexes both R.array.weather and the icon table: code n picks
		// names[n] and condition_style2_widget_normal[n].
		assertEquals(names[code], ((TextView) activity.findViewById(R.id.txtWeatherCondition)).getText().toString());
		assertEquals(ImageSourceUtils.condition_style2_widget_normal[code],
				iconOf(((ImageView) activity.findViewById(R.id.imgWeatherCondition)).getDrawable()));
		assertEquals("" + weather.getCondition().getTemp(), ((TextView) activity.findViewById(R.id.txtTemparature)).getText().toString());
		assertEquals(weather.getAtmosphere().getHumidity() + " %", ((TextView) activity.findViewById(R.id.txtHumidity)).getText().toString());
		assertEquals(weather.getWind().getSpeed() + " Km/h", ((TextView) activity.findViewById(R.id.txtWindVelocity)).getText().toString());
		String range = weather.getForecast().get(0).getLow() + " - " + weather.getForecast().get(0).getHigh() + "°C";
		assertEquals(range, ((TextView) activity.findViewById(R.id.txtTemparatureRange)).getText().toString());
		assertEquals("Quận 1", ((TextView) activity.findViewById(R.id.txtLocation)).getText().toString());

		// Only the first four forecast days have views. Each day's text ends with its high, and
		// its right compound drawable (index 2) is its icon.
		int[] days = { R.id.txtFirstCondition, R.id.txtSecondCondition, R.id.txtThirstCondition, R.id.txtForthCondition };
		for (int i = 0; i < 4; i++) {
			TextView day = activity.findViewById(days[i]);
			int dayCode = weather.getForecast().get(i).getCode();
			assertEquals(ImageSourceUtils.condition_style2_widget_normal[dayCode], iconOf(day.getCompoundDrawables()[2]));
			assertTrue(day.getText().toString().endsWith(weather.getForecast().get(i).getHigh() + "°C"));
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, and the array starts at index 0, so the value % 7
		// is the next day. For example, Saturday (7) gives 0, Sunday, and Monday (2) gives 2,
		// Tuesday.
		String tomorrow = app.getResources().getStringArray(R.array.day_of_week)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7];
		assertEquals(tomorrow, ((TextView) activity.findViewById(R.id.txtSecondDay)).getText().toString());
		// The test searches every broadcast sent for the province-change action.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.quasavio.weather.change_province".equals(i.getAction())));

		// refresh (a tap on its word) fetches again, here for a place the service has moved to
		ww.setLatitude(21.0285f);
		ww.setLongitude(105.8542f);
		// The moved coordinates only show after a new fetch, so the Hoàn Kiếm name proves that
		// refresh fetched again.
		Host.tap(activity.getWindow().getDecorView(), app.getString(R.string.refresh));
		Host.waitFor(() -> !activity.pd.isShowing());
		assertEquals("Hoàn Kiếm", ((TextView) activity.findViewById(R.id.txtLocation)).getText().toString());
	}

	@Test
	public void failedFetchToasts() throws Exception {
		assertNotNull(InterstitialAdActivity.HOST); // the ad server's address is read before it is changed
		String server = System.getProperty("quasavio.server");
		// The weather fetch is pointed at an address it cannot reach, which drives the failure
		// path; finally restores the address for the other tests.
		System.setProperty("quasavio.server", "http://127.0.0.1:1");
		try {
			openAndWait();
			// The toast can still be queued when the dialog closes, so the test waits for it
			// separately.
			Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(app.getString(R.string.weatherInfoLoadingFail), ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("quasavio.server", server);
		}
	}

	@Test
	public void everySecondBackPressShowsTheHouseAd() throws Exception {
		ForecastDetailActivity activity = openAndWait();
		// Waits for the ad info loaded in the background, which the second back press passes on as
		// JSON.
		Host.waitFor(() -> activity.adInfo != null);
		activity.onBackPressed();
		// On the first press shouldDisplayInterstitial is false, as WWSharedPreferencesTest shows,
		// so no activity starts.
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onBackPressed();
		Intent ad = shadowOf(activity).getNextStartedActivity();
		assertEquals(InterstitialAdActivity.class.getName(), ad.getComponent().getClassName());
		// The extra holds the ad as Gson JSON and is read back into the same AdInfo model.
		AdInfo info = new Gson().fromJson(ad.getStringExtra(InterstitialAdActivity.AD_INFO), AdInfo.class);
		assertEquals("Guest Wi-Fi", info.title);
	}

	@Test
	public void buttonsOpenTheScreensAndTheDailyAlarmIsSet() throws Exception {
		ForecastDetailActivity activity = openAndWait();
		// each button shows its word, and a tap on the word presses the button
		int[] words = { R.string.location, R.string.settings, R.string.lunar_calendar };
		Class<?>[] screens = { LocationPickerActivity.class, SettingsActivity.class, YinYangActivity.class };
		for (int i = 0; i < words.length; i++) {
			Host.tap(activity.getWindow().getDecorView(), app.getString(words[i]));
			// Host.tap only posts the click; idle runs it, so the started activity is recorded.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// Compares the trigger time as minutes of the day: 23 * 60 + 47 = 1427 for 23:47 in local
		// time.
		assertEquals(23 * 60 + 47, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		// The alarm's PendingIntent targets NotifReceiver, which starts WidgetObserver, as
		// WidgetObserverTest checks.
		assertEquals(NotifReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
