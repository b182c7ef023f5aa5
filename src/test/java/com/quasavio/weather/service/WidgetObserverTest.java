/*
 * Drives WidgetObserver under Robolectric. Screen broadcasts must redraw both widget styles with
 * the selected city. They must also switch the repeating keep-alive alarm between one minute with
 * the screen on and ten minutes with it off. A network location must be stored in preferences. The
 * good-morning notification must post only once, even when the service is created twice.
 * NotifReceiver must start the service. TimeZones fixes the local hour for the tests that need it,
 * and tearDown restores it.
 */
package com.quasavio.weather.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.quasavio.weather.Host;
import com.quasavio.weather.R;
import com.quasavio.weather.TimeZones;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.ui.ForecastDetailActivity;
import com.quasavio.weather.ui.widget.WeatherWidget;
import com.quasavio.weather.ui.widget.WeatherWidgetOld;
import com.quasavio.weather.utils.RemoteWeatherUtils;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetObserverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final WWSharedPreferences ww = WWSharedPreferences.getInstance(app);

	@After
	public void tearDown() {
		TimeZones.restore();
	}

	/**
	 * The interval of the next scheduled alarm; peek leaves the alarm in the list, so each later
	 * call sees the latest one.
	 */
	private long keepAliveInterval() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getIntervalMs();
	}

	@Test
	public void screenEventsRedrawBothWidgetsAndSwitchTheKeepAlive() throws Exception {
		Host.servers();
		TimeZones.setLocalHour(15);
		// Calling run directly does the fetch on this thread, so its weather is saved before any
		// widget is drawn.
		new RemoteWeatherUtils(app, null, 21.0333f, 105.850044f).run();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int style2 = widgets.createWidget(WeatherWidget.class, R.layout.widget_style2);
		int style1 = widgets.createWidget(WeatherWidgetOld.class, R.layout.widget_style1);
		Robolectric.buildService(WidgetObserver.class).create();
		assertEquals(60 * 1000, keepAliveInterval());

		String[] cities = app.getResources().getStringArray(R.array.City);
		String[] actions = { Intent.ACTION_TIME_TICK, Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON };
		long[] intervals = { 60 * 1000, 10 * 60 * 1000, 60 * 1000 };
		for (int i = 0; i < actions.length; i++) {
			// A different city is selected before each broadcast, so a matching name shows that
			// this broadcast redrew both widgets. Ids 3, 4 and 5 map to entries 3, 4 and 5 of
			// R.array.City.
			ww.setSelectedLocationId(3 + i);
			Host.broadcast(actions[i]);
			assertEquals(intervals[i], keepAliveInterval());
			for (int widget : new int[] { style2, style1 }) {
				TextView location = widgets.getViewFor(widget).findViewById(R.id.txtLocation);
				assertEquals(cities[3 + i], location.getText().toString());
			}
		}
		// Fetches started by the broadcasts must finish before the test ends.
		Host.joinFetches();
	}

	@Test
	public void storesNetworkLocations() {
		Robolectric.buildService(WidgetObserver.class).create();
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(16.0544);
		location.setLongitude(108.2022);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// idle runs whatever the location update posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16.0544f, ww.getLatitude(), 0.0001f);
		assertEquals(108.2022f, ww.getLongitude(), 0.0001f);
	}

	@Test
	public void postsTheGoodMorningNotificationOnceADay() {
		TimeZones.setLocalHour(7);
		// A current update time makes isNeedUpdateWeather false, so the service works from the
		// stored weather JSON below, whose temperature of 35 should give the hot text.
		ww.setLastTimeUpdate(System.currentTimeMillis());
		ww.setLastWeatherInfo("{\"code\":\"36\",\"temperature\":\"35\"}");
		Robolectric.buildService(WidgetObserver.class).create();
		// The second create tests the once-a-day rule: still only one notification.
		Robolectric.buildService(WidgetObserver.class).create();

		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(app.getString(R.string.notif_good_morning), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.notif_hot), posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		// The content intent can carry a back stack, and the last intent in it is the screen that
		// opens.
		Intent[] opens = shadowOf(posted.get(0).contentIntent).getSavedIntents();
		assertEquals(ForecastDetailActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
	}

	@Test
	public void dailyAlarmStartsTheService() {
		new NotifReceiver().onReceive(app, new Intent());
		assertEquals(WidgetObserver.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
