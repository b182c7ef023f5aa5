/*
 * print walks the window's view tree depth first and names each view by its resource entry. Only
 * views with ids from the app's own package are printed: a text view as its text, and an image
 * view as the resource its drawable came from, or "?" when that is unknown.
 */
package com.quasavio.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavio.weather.ui.ForecastDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: opens the launcher screen in the host against the stand-in server,
 * waits for its weather and prints what its views show.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() throws Exception {
		Host.servers();
		Activity activity = Robolectric.buildActivity(ForecastDetailActivity.class).setup().get();
		TextView temperature = activity.findViewById(R.id.txtTemparature);
		Host.waitFor(() -> temperature.getText().length() > 0);
		print(activity, activity.getWindow().getDecorView());
	}

	private static void print(Activity activity, View view) {
		// App resource ids carry 0x7f in their top byte, so framework ids and generated ids are
		// skipped and never looked up by name.
		String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? activity.getResources().getResourceEntryName(view.getId()) : null;
		if (id != null && view instanceof TextView) {
			System.out.println(id + ": " + ((TextView) view).getText());
		} else if (id != null && view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			System.out.println(id + ": image " + (res > 0 ? activity.getResources().getResourceEntryName(res) : "?"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(activity, ((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
