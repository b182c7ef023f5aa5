/*
 * Shows the preferences from R.xml.preference over a window background chosen by DateUtils, with a
 * banner ad below. A preference-change listener registered in setupListeners and removed in
 * onDestroy handles every change. On the image-background key it refreshes the window background
 * and adds or removes the widget-style preference, so that preference appears only while image
 * background is off. On any key it broadcasts a time-setting change. onCreate loads the
 * preferences and sets ww before initViews looks both up.
 */
package com.quasavio.weather.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.utils.DateUtils;

public class SettingsActivity extends PreferenceActivity implements View.OnClickListener {
	protected WWSharedPreferences ww;
	Preference colorBackground;
	Preference imageBackground;
	
	PreferenceScreen ps;
	LinearLayout adMobAdzone;
	AdView adView;
	
	/**
	 * Kept in a field because SharedPreferences holds its listeners weakly, and an anonymous
	 * listener passed directly could be collected and stop firing.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
		
			if (key.equals(WWSharedPreferences.IMAGE_BACKGROUND)) {
				int i = DateUtils.getBackgroundResource(SettingsActivity.this);
				getWindow().setBackgroundDrawableResource(i);
				
				if (!ww.isImageBackground())
					ps.addPreference(colorBackground);
				else
					ps.removePreference(colorBackground);
			}
			
			// Sent for every changed key, the image-background key included, so receivers refresh
			// after each settings change.
			Intent i = new Intent("com.quasavio.weather.change_timesetting");
			sendBroadcast(i);
		}
	};

	private void initViews() {
		adView = (AdView) findViewById(R.id.ad_view);
		ps = getPreferenceScreen();
		// Held in a field so the same preference can be added back after it has been removed from
		// the screen.
		colorBackground = getPreferenceManager().findPreference(WWSharedPreferences.WIDGET_STYLE);
		imageBackground = getPreferenceManager().findPreference(WWSharedPreferences.IMAGE_BACKGROUND);
		// Brings the screen into line with the stored setting before the listener can change it.
		if (ww.isImageBackground())
			ps.removePreference(colorBackground);
	}

	private void setupElements() {
		ww = WWSharedPreferences.getInstance(getBaseContext());
	}
	
	
	private void setupListeners() {
		adView.setAdListener(new AdListener() {		
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The ad view is made visible only once an ad has actually loaded.
				adView.setVisibility(View.VISIBLE);
			}
		});

		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.selfad_zone:
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The market: scheme opens the store listing for that package id.
			i.setData(Uri.parse("market://details?id=com.quasavio.guestaccess"));
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.activity_settings); 
		
		addPreferencesFromResource(R.xml.preference);
		
		setupElements();
		initViews();
		setupListeners();
		
		// Set here and again in onResume, so the background follows changes made while the screen
		// was away.
		int i = DateUtils.getBackgroundResource(this);
		getWindow().setBackgroundDrawableResource(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int i = DateUtils.getBackgroundResource(getBaseContext());
		getWindow().setBackgroundDrawableResource(i);
		// Each resume sends a fresh ad request.
		loadAd();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in setupListeners so the preferences stop calling into a
		// destroyed activity.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(listener);
		super.onDestroy();
	}
	
	public void loadAd() {  
        AdRequest adRequest = new AdRequest.Builder().build();  
        adView.loadAd(adRequest);
	} 
}
