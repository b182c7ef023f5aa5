/*
 * Adds one widget of each style, WeatherWidget on the style-2 layout and WeatherWidgetOld on style
 * 1, after a first fetch for Hà Nội with the local hour fixed at 15. The tests then read the drawn
 * views through the widget manager's shadow. They check the day, clock and weather drawing, the
 * refresh spinner on success and on failure, and redraws on place and setting broadcasts. They
 * also check the boot-time fetch and service start. Texts are compared as strings and images and
 * backgrounds as the resource ids they were created from.
 */
package com.quasavio.weather.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavio.weather.Host;
import com.quasavio.weather.R;
import com.quasavio.weather.TimeZones;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.models.WeatherInfo;
import com.quasavio.weather.service.WidgetObserver;
import com.quasavio.weather.utils.DateUtils;
import com.quasavio.weather.utils.ImageSourceUtils;
import com.quasavio.weather.utils.LunarDate;
import com.quasavio.weather.utils.RemoteWeatherUtils;
import com.quasavio.weather.utils.ResourceUtils;

import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Creates the widgets and hands back each one's current view, which the helpers read after
	 * every redraw.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final WWSharedPreferences ww = WWSharedPreferences.getInstance(app);
	private int style2;
	private int style1;

	@Before
	public void setUp() throws Exception {
		Host.servers();
		// Fixed so the clock texts can be matched as 15:xx, or 03:xx in 12-hour display.
		TimeZones.setLocalHour(15);
		// the weather the main screen fetched before the widgets are added
		new RemoteWeatherUtils(app, null, 21.0333f, 105.850044f).run();
		// Each call creates and draws a widget; the two ids are walked in the loops below.
		style2 = widgets.createWidget(WeatherWidget.class, R.layout.widget_style2);
		style1 = widgets.createWidget(WeatherWidgetOld.class, R.layout.widget_style1);
	}

	@After
	public void tearDown() {
		TimeZones.restore();
	}

	private String text(int widget, int id) {
		return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
	}

	private int image(int widget, int id) {
		return shadowOf(((ImageView) widgets.getViewFor(widget).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int background(int widget) {
		return shadowOf(widgets.getViewFor(widget).findViewById(R.id.widget_content_zone).getBackground()).getCreatedFromResId();
	}

	@Test
	public void updateDrawsTheDayAndTheWeather() throws Exception {
		Calendar now = Calendar.getInstance();
		LunarDate lunar = DateUtils.getLunarDate(now.get(Calendar.DATE), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
		for (int widget : new int[] { style2, style1 }) {
			// The day of month is zero-padded to two digits, e.g. 5 shows as "05".
			assertEquals(String.format("%02d", now.get(Calendar.DATE)), text(widget, R.id.txtSolarDay));
			assertEquals("Tháng " + (now.get(Calendar.MONTH) + 1) + ", " + now.get(Calendar.YEAR), text(widget, R.id.txtSolarMonth));
			assertEquals("ÂL " + lunar.getDay() + " " + lunar.getMonthName(app), text(widget, R.id.txtLunarMonth));
			assertEquals("Hà Nội", text(widget, R.id.txtLocation));
			assertEquals(R.drawable.bg_lavender, background(widget));
			assertEquals(R.drawable.ic_refresh_white, image(widget, R.id.imgRefresh));
			assertEquals(Color.WHITE, ((TextView) widgets.getViewFor(widget).findViewById(R.id.txtLocation)).getCurrentTextColor());
		}
		// Default display is 24-hour: 15:xx with an empty AM/PM field.
		assertTrue(text(style2, R.id.txtClock).matches("15:\\d\\d"));
		assertEquals("", text(style2, R.id.txtAMPM));
		assertEquals("15", text(style1, R.id.txtHour));
		assertEquals(DateUtils.getDayOfWeek(app, now.get(Calendar.DAY_OF_WEEK)), text(style1, R.id.txtDayOfWeek));
		// Drawing the widgets starts WidgetObserver.
		assertEquals(WidgetObserver.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The weather texts are checked only after the fetch has ended.
		Host.joinFetches();
		WeatherInfo weather = ww.getLastWeatherInfo();
		for (int widget : new int[] { style2, style1 }) {
			assertEquals(weather.getTemperature(1) + "°C", text(widget, R.id.txtTemparature));
			assertEquals(ResourceUtils.getConditionByCode(app, weather.getCode()), text(widget, R.id.txtCondition));
			// The code is a numeric string used as an index into the normal condition images.
			assertEquals(ImageSourceUtils.condition_style2_widget_normal[Integer.parseInt(weather.getCode())], image(widget, R.id.imgCondition));
		}
	}

	@Test
	public void refreshTapShowsTheSpinnerUntilTheWeatherIsIn() throws Exception {
		for (int widget : new int[] { style2, style1 }) {
			// Waits out any fetch still running, so the tap starts a new one.
			Host.joinFetches();
			// the refresh button shows its word; a tap on it presses the button, whose spinner then shows
			Host.tap(widgets.getViewFor(widget), app.getString(R.string.refresh));
			View spinner = widgets.getViewFor(widget).findViewById(R.id.pgbRefresh);
			// Runs at most five main-looper tasks until the spinner shows, so a spinner that never
			// shows fails the assert instead of looping.
			for (int task = 0; task < 5 && spinner.getVisibility() != View.VISIBLE; task++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			assertEquals(View.VISIBLE, spinner.getVisibility());
			Host.joinFetches();
			// Once the fetch ends, the spinner hides, the refresh icon returns and the temperature
			// is redrawn.
			assertEquals(View.GONE, spinner.getVisibility());
			assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.imgRefresh).getVisibility());
			assertEquals(ww.getLastWeatherInfo().getTemperature(1) + "°C", text(widget, R.id.txtTemparature));
		}
	}

	@Test
	public void aFailedFetchStopsTheSpinnerAndLeavesNoWeatherToDraw() throws Exception {
		Host.joinFetches();
		ww.setLastWeatherInfo(null); // the widgets were added before any weather came in
		String server = System.getProperty("quasavio.server");
		// A loopback port that refuses connections, so every refresh fetch fails.
		System.setProperty("quasavio.server", "http://127.0.0.1:1");
		try {
			for (int widget : new int[] { style2, style1 }) {
				Host.tap(widgets.getViewFor(widget), app.getString(R.string.refresh));
				// Runs the main-thread work queued by the tap before waiting on the fetch.
				shadowOf(Looper.getMainLooper()).idle();
				Host.joinFetches();
				assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.pgbRefresh).getVisibility());
			}
			// a redraw within the half hour finds no weather saved
			Host.broadcast("com.quasavio.weather.change_timesetting");
			// With no weather saved, the widgets still draw the time.
			assertTrue(text(style2, R.id.txtClock).matches("15:\\d\\d"));
			assertEquals("15", text(style1, R.id.txtHour));
		} finally {
			// Put back even when an assert fails.
			System.setProperty("quasavio.server", server);
		}
	}

	@Test
	public void settingsAndPlaceChangesRedraw() throws Exception {
		Host.joinFetches();
		int code = Integer.parseInt(ww.getLastWeatherInfo().getCode());
		ww.setSelectedLocationId(3);
		// Selecting id 3 and broadcasting the province change redraws both widgets with the new
		// place.
		Host.broadcast("com.quasavio.weather.change_province");
		assertEquals("Đà Nẵng", text(style2, R.id.txtLocation));
		assertEquals("Đà Nẵng", text(style1, R.id.txtLocation));

		// Writes straight to the default preferences, not through the settings screen, so only the
		// broadcast tells the widgets.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(WWSharedPreferences.HOUR_DISPLAY, "12").putString(WWSharedPreferences.WIDGET_STYLE, "white").commit();
		Host.broadcast("com.quasavio.weather.change_timesetting");
		// In 12-hour display, hour 15 shows as 03 with PM.
		assertTrue(text(style2, R.id.txtClock).matches("03:\\d\\d"));
		assertEquals("PM", text(style2, R.id.txtAMPM));
		assertEquals(R.drawable.bg_white, background(style2));
		// Reads the top-left pixel of the white background image by a path relative to the working
		// directory, so the test runs from the project root.
		int white = ImageIO.read(new File("src/main/res/drawable/bg_white.png")).getRGB(0, 0);
		int text = ((TextView) widgets.getViewFor(style1).findViewById(R.id.txtLocation)).getCurrentTextColor();
		// Text on the white style needs a contrast ratio of at least 3 to 1 against that pixel.
		assertTrue("white style's text reads", ColorUtils.calculateContrast(text, white) >= 3);
		assertEquals(R.drawable.ic_refresh_gray, image(style2, R.id.imgRefresh));
		assertEquals(ImageSourceUtils.condition_style2_widget_grey[code], image(style2, R.id.imgCondition));
		assertEquals(ImageSourceUtils.condition_style2_widget_grey[code], image(style1, R.id.imgCondition));

		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(WWSharedPreferences.IMAGE_BACKGROUND, true).commit();
		Host.broadcast("com.quasavio.weather.change_timesetting");
		// With image background on, the widget uses the image resource and goes back to the normal
		// condition icons.
		assertEquals(ResourceUtils.getWgBackgroundResource(app), background(style2));
		assertEquals(ImageSourceUtils.condition_style2_widget_normal[code], image(style2, R.id.imgCondition));
	}

	@Test
	public void bootFetchesAndStartsTheService() throws Exception {
		Host.joinFetches();
		// Drops the service start from setUp, so the next assert sees only the one the boot
		// causes.
		shadowOf(app).clearStartedServices();
		// Zeroed so that any completed boot fetch makes it positive.
		ww.setLastTimeUpdate(0);
		Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
		Host.joinFetches();
		assertTrue(ww.getLastTimeUpdate() > 0);
		assertEquals(WidgetObserver.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
