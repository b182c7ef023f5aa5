package com.quasavio.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.quasavio.weather.models.Weather;
import com.quasavio.weather.models.WeatherResponse;
import com.quasavio.weather.utils.RemoteWeatherUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Test helper: the stand-in servers on 127.0.0.1, and waiting for the app's background work. */
public final class Host {
	private Host() {
	}

	/** Starts the stand-in server once per JVM and points the app's server settings at it. */
	public static synchronized void servers() throws Exception {
		if (System.getProperty("quasavio.server") == null) {
			String url = "http://127.0.0.1:" + StubServer.start(0, "stubs/server").getAddress().getPort();
			System.setProperty("quasavio.server", url);
			System.setProperty("quasavio.geocoder", url);
			System.setProperty("quasavio.maps", url);
		}
	}

	/** What the stand-in weather server answers for a place, asked as the app asks it. */
	public static Weather weather(double lat, double lng) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("quasavio.server") + "/weather").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("lat=" + lat + "&lng=" + lng).getBytes(StandardCharsets.UTF_8));
		}
		String json = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Gson().fromJson(json, WeatherResponse.class).getData().get(0);
	}

	/** Sends a broadcast and runs the main looper, which delivers it. */
	public static void broadcast(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for the app's weather fetches in flight, then runs what they posted to the main looper. A test that
	 * starts a fetch calls it before it ends: the host drops queued preference writes between tests, and a fetch
	 * still saving then would wait forever.
	 */
	public static void joinFetches() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RemoteWeatherUtils) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the middle of the word shown in root as a finger does: the touch goes to whatever view lies under
	 * that point. A view in no window (a widget's) is put in one first, in a frame as a home screen holds it.
	 * The click is posted, not yet run.
	 */
	public static void tap(View root, String word) {
		if (!root.isAttachedToWindow()) {
			FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
			frame.addView(root);
			((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
					.addView(frame, new WindowManager.LayoutParams());
			shadowOf(Looper.getMainLooper()).idle();
		}
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(word, found.size() == 1 && found.get(0).isShown());
		View shown = found.get(0);
		int[] at = new int[2];
		shown.getLocationInWindow(at);
		float x = at[0] + shown.getWidth() / 2f;
		float y = at[1] + shown.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			root.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Runs the main looper until condition holds, for at most 15 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
