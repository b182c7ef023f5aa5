package com.quasavio.weather.ui;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.quasavio.weather.R;

/**
 * Base of the screens with a banner: subclasses set their layout, which holds R.id.ad_view, then
 * call setupElements, initViews and setupListeners. The banner shows once an ad has loaded.
 */
public abstract class BaseAdActivity extends Activity {
	protected AdView adView;

	protected void initViews() {
		adView = (AdView) findViewById(R.id.ad_view);
	}

	protected void setupElements() {
	}

	protected void setupListeners() {
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});
	}
}
