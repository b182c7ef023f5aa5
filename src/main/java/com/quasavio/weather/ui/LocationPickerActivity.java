/*
 * Lists city names from a string-array resource and, when one is tapped, stores its position as
 * the selected location, then fetches weather for the coordinates Utils.getLatLng returns while a
 * progress dialog shows. The click posts UPDATE_WEATHER_INFO to the handler, which calls getData.
 * The fetcher reports its result through that same handler, which closes the dialog, broadcasts a
 * province-change intent on success or shows a toast on failure, and finishes the activity in both
 * cases. onCreate must fill the list and bind the ListView before setupListeners builds the
 * adapter.
 */
package com.quasavio.weather.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.ui.adapter.LocationAdapter;
import com.quasavio.weather.utils.RemoteWeatherUtils;
import com.quasavio.weather.utils.Utils;

import java.util.ArrayList;

public class LocationPickerActivity extends BaseAdActivity {

	/**
	 * Request code posted by the item-click listener; it shares one switch with the fetcher's
	 * result codes, so its value must differ from theirs.
	 */
	private static final int UPDATE_WEATHER_INFO = 230314;
	/**
	 * Filled once in setupElements, so a row's position equals its index in the city array, and
	 * that index is stored as the location id.
	 */
	ArrayList<String> provinces = new ArrayList<String>();
	LocationAdapter arrayAdapter;
	ListView list;
	
	ProgressDialog pd;
	
	private void getData() {		
		showProgressDialog();
		float[] latlng = Utils.getLatLng(this);				
		// The fetcher reports back through this handler with message codes GET_INFO_SUCESS or
		// GET_INFO_FAIL.
		new RemoteWeatherUtils(this, handler, latlng[0], latlng[1]).start();
	}

	private void hideProgressDialog() {
		if (pd != null)
			pd.dismiss();
	}

	private void showProgressDialog() {
		pd = new ProgressDialog(this);
		pd.setTitle(R.string.app_name);
		pd.setMessage(getString(R.string.locationChangeApplying));
		// A cancelled dialog does not stop the fetch; its result still reaches the handler, which
		// then finishes the activity.
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
	}
	
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first, then the switch acts on msg.what; unknown codes are
			// ignored.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case UPDATE_WEATHER_INFO:
				getData();
				break;
			// Weather data fetched successfully.
			case ForecastDetailActivity.GET_INFO_SUCESS:
				hideProgressDialog();
				Intent i = new Intent("com.quasavio.weather.change_province");
				sendBroadcast(i);
				finish();				
				break;
			// Weather data fetching failed.
			case ForecastDetailActivity.GET_INFO_FAIL:				
				hideProgressDialog();
				Toast.makeText(LocationPickerActivity.this, R.string.weatherInfoLoadingFail, Toast.LENGTH_SHORT).show();
				
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void initViews() {
		super.initViews();
		list = (ListView) findViewById(R.id.locationListView);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_picker);
		
		setupElements();
		initViews();
		setupListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing goes with the screen; a fetch that ends later finds it dismissed.
		hideProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void setupElements() {
		super.setupElements();
		
		String[] cities = getResources().getStringArray(R.array.City);
		for (String city : cities)
			provinces.add(city);
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
		
		final WWSharedPreferences ww = WWSharedPreferences.getInstance(this);
		arrayAdapter = new LocationAdapter(this, R.layout.location_list_item, provinces);
		list.setAdapter(arrayAdapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ww.setSelectedLocationId(position);
				// Posted rather than calling getData directly, so the fetch starts on the
				// handler's thread after the click callback returns, with the new id already
				// saved.
				handler.sendEmptyMessage(UPDATE_WEATHER_INFO);
			}
		});
	}
}
