/*
 * Checks the settings screen with Robolectric. One test looks at the ad view, which is hidden, and
 * at every list row, whose title is white. It then sets three list choices, each saved and each
 * sending one time-setting broadcast. Next it toggles the image-background box, which removes and
 * restores the widget-style choice and sets the window background. A second test taps the self-ad
 * zone and expects a view intent for a store listing.
 */
package com.quasavio.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Counts every change_timesetting broadcast sent since the test began, so the asserts below
	 * read running totals.
	 */
	private long changeBroadcasts() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.quasavio.weather.change_timesetting".equals(i.getAction())).count();
	}

	@Test
	public void changesAreSavedAndBroadcast() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		WWSharedPreferences ww = WWSharedPreferences.getInstance(app);
		assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
		ListView rows = activity.findViewById(android.R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(Color.WHITE, ((TextView) row.findViewById(android.R.id.title)).getCurrentTextColor());
		}

		((ListPreference) activity.findPreference(WWSharedPreferences.WIDGET_STYLE)).setValue("white");
		((ListPreference) activity.findPreference(WWSharedPreferences.HOUR_DISPLAY)).setValue("12");
		((ListPreference) activity.findPreference(WWSharedPreferences.ICON_STYLE)).setValue("hieunt49");
		assertEquals("white", ww.getString(WWSharedPreferences.WIDGET_STYLE, ""));
		assertTrue(!ww.is24HDisplay());
		assertEquals("hieunt49", ww.getIconStyle());
		// One broadcast for each of the three changed list choices.
		assertEquals(3, changeBroadcasts());

		CheckBoxPreference image = (CheckBoxPreference) activity.findPreference(WWSharedPreferences.IMAGE_BACKGROUND);
		image.setChecked(true);
		// With image background on, the widget-style choice is taken off the screen, so the lookup
		// returns null.
		assertNull(activity.findPreference(WWSharedPreferences.WIDGET_STYLE));
		assertEquals(DateUtils.getBackgroundResource(app),
				shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());
		image.setChecked(false);
		assertNotNull(activity.findPreference(WWSharedPreferences.WIDGET_STYLE));
		// Each checkbox change adds one broadcast: 3 + 2 = 5.
		assertEquals(5, changeBroadcasts());
	}

	@Test
	public void selfAdZoneOpensTheStoreListing() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		activity.findViewById(R.id.selfad_zone).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		// The self-ad zone opens a view intent with a market URI naming the listing's package.
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.quasavio.guestaccess", store.getDataString());
	}
}
