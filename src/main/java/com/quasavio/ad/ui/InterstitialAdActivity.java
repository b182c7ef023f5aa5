/*
 * Shows a full-screen app ad parsed from the JSON in the AD_INFO intent extra. Every view's tap
 * goes to one listener that opens the store page for the ad's package. Each onResume fills in the
 * title, icon and first intro line, then starts a handler loop that swaps the intro text every
 * three seconds until onDestroy stops it.
 */
package com.quasavio.ad.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.quasavio.ad.model.AdInfo;
import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;

import java.util.ArrayList;

public class InterstitialAdActivity extends Activity {

	/**
	 * Message code for the intro rotation tick; the handler both handles and re-posts it.
	 */
	public static final int RECUR_CALL = 100;

	/**
	 * Server base, overridable by a system property; icon paths from the ad JSON are appended to
	 * it.
	 */
	public static final String HOST = System.getProperty("quasavio.server", "http://203.0.113.10:9000");
	public static final String AD_SOURCE = HOST + "/ad";
	public static final String AD_INFO = "AD_INFO";

	TextView txtAppName;
	TextView txtIntro;
	ImageView imgIcon;
	Button btnInstall;

	AdInfo adinfo;

	OnClickListener clickListener;

	int introCnt;

	WWSharedPreferences ww;

	private class OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + adinfo.pack));
			startActivity(intent);
		}

	}

	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {
			case RECUR_CALL:
				// Advances introCnt and wraps it by the list size: with three intros, after
				// displayViews shows index 0 the ticks show 1, 2, 0, 1. The list must be
				// non-empty, or the modulo divides by zero.
				final int size = adinfo.intro.size();
				introCnt = introCnt + 1;
				final int index = introCnt % size;
				final String intro = adinfo.intro.get(index);
				txtIntro.setText(intro);
				// Re-posting here keeps the rotation going until onDestroy removes the pending
				// message.
				handler.sendEmptyMessageDelayed(RECUR_CALL, 3000);
				break;
			}
		}
	};

	protected void initViews() {
		txtAppName = (TextView) findViewById(R.id.txtAppName);
		txtIntro = (TextView) findViewById(R.id.txtIntro);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		btnInstall = (Button) findViewById(R.id.btnInstall);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuluad);
		setupElements();
		initViews();
		setupListeners();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending tick so the handler stops re-posting once the activity is gone.
		handler.removeMessages(RECUR_CALL);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; displayViews drops a tick still pending, so one rotation runs.
		displayViews();
	}

	private void displayViews() {
		txtAppName.setText(adinfo.title);
		ArrayList<String> intros = adinfo.intro;
		try {
			// Exceptions while starting the icon load are swallowed, leaving the icon unset.
			Picasso.with(this).load(HOST + adinfo.icon).into(imgIcon);
		} catch (Exception exc) {
			// nothing
		}
		txtIntro.setText(intros.get(0));
		// Removing before posting leaves a single pending tick when this runs again; introCnt is
		// not reset, so rotation carries on from its old count.
		handler.removeMessages(RECUR_CALL);
		handler.sendEmptyMessageDelayed(RECUR_CALL, 3000);
	}

	protected void setupElements() {
		clickListener = new OnClickListener();
		String json = getIntent().getStringExtra(AD_INFO);
		if (json == null) {
			finish();
		}
		adinfo = new Gson().fromJson(json, AdInfo.class);
		if (adinfo == null) {
			finish();
		}
		introCnt = 0;
	}

	protected void setupListeners() {
		txtAppName.setOnClickListener(clickListener);
		imgIcon.setOnClickListener(clickListener);
		txtIntro.setOnClickListener(clickListener);
		btnInstall.setOnClickListener(clickListener);
	}
}
