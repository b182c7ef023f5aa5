/*
 * Tests the interstitial ad screen under Robolectric. The ad JSON is read from AD_SOURCE and
 * passed in as the AD_INFO extra. The test then checks the title and the intro text, the intro
 * changing after three seconds, the icon loading, and the store intent that a tap on the intro
 * starts. Without the extra, the screen is finishing right after create.
 */
package com.quasavio.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavio.weather.Host;
import com.quasavio.weather.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdActivityTest {
	@Before
	public void setUp() throws Exception {
		// Starts the local server once per JVM and sets the server properties before the screen is
		// built.
		Host.servers();
	}

	@Test
	public void showsTheServersAdAndOpensItsStoreListing() throws Exception {
		String json = new String(new URL(InterstitialAdActivity.AD_SOURCE).openStream().readAllBytes(), StandardCharsets.UTF_8);
		Intent intent = new Intent().putExtra(InterstitialAdActivity.AD_INFO, json);
		InterstitialAdActivity activity = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
		TextView intro = activity.findViewById(R.id.txtIntro);
		assertEquals("Guest Wi-Fi", ((TextView) activity.findViewById(R.id.txtAppName)).getText().toString());
		assertEquals("Share your Wi-Fi with guests in one tap.", intro.getText().toString());

		// Robolectric's main looper runs delayed work only when its clock is moved on, so three
		// seconds are skipped here to reach the intro's second line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("No password to spell out, no settings to change.", intro.getText().toString());

		ImageView icon = activity.findViewById(R.id.imgIcon);
		Host.waitFor(() -> icon.getDrawable() != null);

		intro.performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.quasavio.guestaccess", store.getDataString());
	}

	@Test
	public void finishesWithoutAdInfo() {
		assertTrue(Robolectric.buildActivity(InterstitialAdActivity.class).create().get().isFinishing());
	}
}
