/*
 * The main weather screen. It shows the last stored WeatherInfo as current conditions plus four
 * daily forecasts, and can refresh it through RemoteWeatherUtils. Results come back as messages to
 * the main-thread handler, which redraws from preferences and broadcasts a change. onCreate
 * schedules the daily alarm that wakes NotifReceiver. onResume fetches data, loads banner and
 * interstitial ads, and pulls a custom AdInfo over HTTP for use on back press.
 */
package com.quasavio.weather.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.quasavio.ad.model.AdInfo;
import com.quasavio.ad.ui.InterstitialAdActivity;
import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.models.WeatherInfo;
import com.quasavio.weather.service.NotifReceiver;
import com.quasavio.weather.utils.Consts;
import com.quasavio.weather.utils.DateUtils;
import com.quasavio.weather.utils.RemoteWeatherUtils;
import com.quasavio.weather.utils.ResourceUtils;
import com.quasavio.weather.utils.Utils;

import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ForecastDetailActivity extends BaseAdActivity implements
		View.OnClickListener {
	/**
	 * One request code for all three child screens; onActivityResult matches it to skip the
	 * refetch on return.
	 */
	public static final int DUMMY_CODE = 160821;

	ImageView btnLocationSetting;
	ImageView btnThemeSetting;
	ImageView btnRefresh;
	ImageView btnYinYangView;

	ImageView imgCurrentCondition;

	TextView txtCurrentCondition;
	TextView txtTempCurrent;
	TextView txtTempRange;
	TextView txtHumidityCurrent;
	TextView txtWindFlowCurrent;
	TextView txtFirstTemp;
	TextView txtSecondTemp;
	TextView txtThirdTemp;
	TextView txtForthTemp;

	TextView txtFirstDay;
	TextView txtSecondDay;
	TextView txtThirdDay;
	TextView txtForthDay;

	TextView txtLocation;
	TextView txtDateInfo;

	ProgressDialog pd;
	/**
	 * Starts true, so the first onResume fetches. onActivityResult sets it false and nothing shown
	 * sets it back, so after a child screen returns, only the refresh button fetches.
	 */
	boolean needGetdata = true;

	public static final int GET_INFO_SUCESS = 1689;
	public static final int GET_INFO_FAIL = 1688;
	AdInfo adInfo;

	/**
	 * Created on the activity's thread, so both outcomes run on the UI thread. Success hides the
	 * dialog, redraws from stored data and broadcasts the province-change action. Failure hides
	 * the dialog and shows a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case GET_INFO_SUCESS:
				hideProgressDialog();
				displayInfo();
				sendBroadcast(new Intent("com.quasavio.weather.change_province"));
				break;
			case GET_INFO_FAIL:
				hideProgressDialog();
				Toast.makeText(ForecastDetailActivity.this,
						R.string.weatherInfoLoadingFail, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	InterstitialAd mInterstitialAd;

	@Override
	protected void initViews() {
		super.initViews();
		// Must be created here because onResume loads it and onBackPressed checks it.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.intertitial_ad_unit_id));

		txtTempCurrent = (TextView) findViewById(R.id.txtTemparature);
		txtTempRange = (TextView) findViewById(R.id.txtTemparatureRange);
		txtHumidityCurrent = (TextView) findViewById(R.id.txtHumidity);
		txtWindFlowCurrent = (TextView) findViewById(R.id.txtWindVelocity);
		imgCurrentCondition = (ImageView) findViewById(R.id.imgWeatherCondition);
		txtCurrentCondition = (TextView) findViewById(R.id.txtWeatherCondition);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtDateInfo = (TextView) findViewById(R.id.txtDateInfo);

		txtFirstTemp = (TextView) findViewById(R.id.txtFirstCondition);
		txtSecondTemp = (TextView) findViewById(R.id.txtSecondCondition);
		txtThirdTemp = (TextView) findViewById(R.id.txtThirstCondition);
		txtForthTemp = (TextView) findViewById(R.id.txtForthCondition);

		txtFirstDay = (TextView) findViewById(R.id.txtFirstDay);
		txtSecondDay = (TextView) findViewById(R.id.txtSecondDay);
		txtThirdDay = (TextView) findViewById(R.id.txtThirstDay);
		txtForthDay = (TextView) findViewById(R.id.txtForthDay);

		btnLocationSetting = (ImageView) findViewById(R.id.btn_location);
		btnThemeSetting = (ImageView) findViewById(R.id.btn_settings);
		btnRefresh = (ImageView) findViewById(R.id.btn_refresh);
		btnYinYangView = (ImageView) findViewById(R.id.btn_yinyang);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_settings:
			Intent settingIntent = new Intent(getBaseContext(),
					SettingsActivity.class);
			startActivityForResult(settingIntent, DUMMY_CODE);
			break;
		case R.id.btn_location:
			Intent locationIntent = new Intent(getBaseContext(),
					LocationPickerActivity.class);
			startActivityForResult(locationIntent, DUMMY_CODE);
			break;
		case R.id.btn_refresh:
			getData();
			break;
		case R.id.btn_yinyang:
			Intent intent = new Intent(this, YinYangActivity.class);
			startActivityForResult(intent, DUMMY_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the layout must be set before initViews looks up views, and views must
		// exist before setupListeners attaches to the buttons.
		setContentView(R.layout.activity_forecast_detail);

		setupElements();
		initViews();
		setupListeners();
		startNotifAlarm();
	}
	
	AlarmManager alarmMgr;
	PendingIntent alarmIntent;
	
	/**
	 * The same intent with request code 0 yields the same PendingIntent, so cancel clears any
	 * earlier schedule and each call leaves exactly one daily alarm. If 23:47 has already passed
	 * today, the trigger time is in the past and the alarm fires right away.
	 */
	private void startNotifAlarm() {
		alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, NotifReceiver.class);
		
		alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		
		alarmMgr.cancel(alarmIntent);
				
		// Set the alarm to start at approximately 23:47
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 47);
		calendar.set(Calendar.SECOND, 0);
		
		// Repeat once a day
		alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, alarmIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing goes with the screen; a fetch that ends later finds it dismissed.
		hideProgressDialog();
		super.onDestroy();
	}

	/**
	 * Wraps an overflowed Calendar day back into 1..7. For example, Saturday (7) + 1 = 8 becomes 1
	 * (Sunday), and 10 becomes 3.
	 */
	private int cycleDayofWeek(int a) {
		return (a % 7 == 0) ? 7 : a % 7;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// return from child activity
		switch (requestCode) {
		case DUMMY_CODE:
			// intent: update display later on
			needGetdata = false;
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fetch runs asynchronously, so displayInfo first shows cached data; the handler
		// redraws when the fetch succeeds.
		if (needGetdata) {
			getData();
		}

		displayInfo();
		loadInterstialAd();
		// load ads
		new TAsynGetAd().execute();
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
		btnRefresh.setOnClickListener(this);
		btnLocationSetting.setOnClickListener(this);
		btnThemeSetting.setOnClickListener(this);
		btnYinYangView.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {

		WWSharedPreferences pre = WWSharedPreferences
				.getInstance(ForecastDetailActivity.this);
		// Only when preferences allow. Roughly one back press in three (current millis divisible
		// by 3) prefers the custom ad if one was fetched, otherwise AdMob if loaded. Other presses
		// prefer AdMob and fall back to the custom ad screen. The activity finishes either way.
		if (pre.shouldDisplayInterstitial()) {
			if (System.currentTimeMillis() % 3 == 0) {
				if (adInfo != null) {
					
		            Intent intent  = new Intent(this, InterstitialAdActivity.class);
		            String json = new Gson().toJson(adInfo, AdInfo.class);
		            intent.putExtra(InterstitialAdActivity.AD_INFO, json);
					
		            this.startActivity(intent);
				} else if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}

			} else {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					// do not display adInfo if admob is still ok
					
					Intent intent  = new Intent(this, InterstitialAdActivity.class);
		            String json = new Gson().toJson(adInfo, AdInfo.class);
		            intent.putExtra(InterstitialAdActivity.AD_INFO, json);
					
		            this.startActivity(intent);
				}
			}
		}
		super.onBackPressed();
	}

	private void getData() {
		// The dialog opens before the location is read and the fetch starts. The handler dismisses
		// it on either outcome.
		showProgressDialog();
		float latlng[] = Utils.getLatLng(this);
		RemoteWeatherUtils wu = new RemoteWeatherUtils(this, handler, latlng[0], latlng[1]);
		wu.start();
	}

	private void loadInterstialAd() {
		// A single request serves both the inherited banner adView and the interstitial.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		mInterstitialAd.loadAd(adRequest);
	}

	private void showProgressDialog() {
		pd = new ProgressDialog(this);
		pd.setTitle(R.string.app_name);
		pd.setMessage(getString(R.string.weatherInfoLoading));
		// Cancelable, so the user can dismiss the dialog; the fetch keeps going and its result is
		// still displayed.
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
	}

	private void hideProgressDialog() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	private void displayInfo() {
		WWSharedPreferences pre = WWSharedPreferences
				.getInstance(ForecastDetailActivity.this);
		WeatherInfo WI = pre.getLastWeatherInfo();

		// With no stored WeatherInfo, only the location line is filled in. Today's range and the
		// first forecast column both come from forecast 0.
		if (WI != null) {
			int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			// current
			setConditionTexts(txtCurrentCondition, WI.getCode());
			setConditionImage(imgCurrentCondition, WI.getCode());

			setDateInfo(txtDateInfo);

			txtTempCurrent.setText(WI.getTemperature(1));
			txtHumidityCurrent.setText(WI.getHumidity() + " %");
			setTempRange(txtTempRange, WI.getForcastInfo(0).getLowTemp(), WI
					.getForcastInfo(0).getHighTemp());
			txtWindFlowCurrent.setText(WI.getWind() + " Km/h");

			setTempRange(txtFirstTemp, WI.getForcastInfo(0).getLowTemp(), WI
					.getForcastInfo(0).getHighTemp());
			setConditionForecast(txtFirstTemp, WI.getForcastInfo(0)
					.getConditionCode());
			setTempRange(txtSecondTemp, WI.getForcastInfo(1).getLowTemp(), WI
					.getForcastInfo(1).getHighTemp());
			setConditionForecast(txtSecondTemp, WI.getForcastInfo(1)
					.getConditionCode());
			setTempRange(txtThirdTemp, WI.getForcastInfo(2).getLowTemp(), WI
					.getForcastInfo(2).getHighTemp());
			setConditionForecast(txtThirdTemp, WI.getForcastInfo(2)
					.getConditionCode());
			setTempRange(txtForthTemp, WI.getForcastInfo(3).getLowTemp(), WI
					.getForcastInfo(3).getHighTemp());
			setConditionForecast(txtForthTemp, WI.getForcastInfo(3)
					.getConditionCode());

			// Day labels are today, then the next three days wrapped through cycleDayofWeek.
			setDayOfWeek(txtFirstDay, dayOfWeek);
			setDayOfWeek(txtSecondDay, cycleDayofWeek(dayOfWeek + 1));
			setDayOfWeek(txtThirdDay, cycleDayofWeek(dayOfWeek + 2));
			setDayOfWeek(txtForthDay, cycleDayofWeek(dayOfWeek + 3));
		}

		String[] cities = getResources().getStringArray(R.array.City);
		// A selected location id above 0 wins. Otherwise the last location name is used if
		// non-empty, else the City array entry at the last province id.
		if (pre.getSelectedLocationId() <= 0) {
			String lastlocation = pre.getLastLocation();
			if (!TextUtils.isEmpty(lastlocation)) {
				txtLocation.setText(lastlocation);
			} else {
				txtLocation.setText(cities[pre.getLastProvinceId()]);
			}
		} else {
			txtLocation.setText(cities[pre.getSelectedLocationId()]);
		}
	}

	private void setDateInfo(TextView txt) {
		Calendar c = Calendar.getInstance();
		String dayofWeekStr = DateUtils.getDayOfWeek(this,
				c.get(Calendar.DAY_OF_WEEK));
		int date = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months are 0-based, so March (2) prints as 3, e.g. "<day>, 5 <month word> 3".
		int month = c.get(Calendar.MONTH) + 1;
		String monthStr = " " + getString(R.string.str_month) + " ";
		txt.setText(dayofWeekStr + ", " + date + monthStr + month);
	}

	private void setConditionImage(ImageView imgView, String conditionCode) {
		WWSharedPreferences pre = WWSharedPreferences
				.getInstance(ForecastDetailActivity.this);
		// Current conditions use a String code and the widget-normal icon type, while forecast
		// rows use an int code and the normal type, drawn to the right of the text.
		int res = ResourceUtils.getImageByCode(conditionCode,
				pre.getIconStyle(), Consts.ICON_TYPE_WIDGET_NORMAL);
		imgView.setImageResource(res);
	}

	private void setDayOfWeek(TextView txt, int day) {
		txt.setText(DateUtils.getDayOfWeek(this, day));
	}

	private void setConditionForecast(TextView txt, int code) {
		WWSharedPreferences pre = WWSharedPreferences
				.getInstance(ForecastDetailActivity.this);
		int res = ResourceUtils.getImageByCode(code, pre.getIconStyle(),
				Consts.ICON_TYPE_NORMAL);
		txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
	}

	private void setConditionTexts(TextView txt, String code) {

		txt.setText(ResourceUtils.getConditionByCode(this, code));
	}
	
	private void setTempRange(TextView txt, int low, int high) {

		StringBuilder sb = new StringBuilder();
		// Example: low 21, high 30 gives "21 - 30" followed by the degree string and "C"; a -273
		// placeholder prints "?".
		sb.append((low > -273) ? low + "" : "?");
		sb.append(" - ");
		sb.append((high > -273) ? high + "" : "?");
		sb.append(getString(R.string.doC));
		sb.append("C");

		txt.setText(sb.toString());
	}

	/**
	 * Fetches JSON from AD_SOURCE in the background and parses it into AdInfo. Any exception
	 * leaves the result null, and the connection manager is shut down either way. onPostExecute
	 * runs on the UI thread and overwrites adInfo, with null on failure.
	 */
	public class TAsynGetAd extends AsyncTask<Void, Void, AdInfo> {

		@Override
		protected AdInfo doInBackground(Void... params) {
			AdInfo info = null;
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet request = new HttpGet(InterstitialAdActivity.AD_SOURCE);

			try {
				HttpResponse response = httpClient.execute(request);

				String responseString = EntityUtils.toString(
						response.getEntity(), "UTF-8");

				info = new Gson().fromJson(responseString, AdInfo.class);
			} catch (Exception e) {

			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return info;
		}

		@Override
		protected void onPostExecute(AdInfo result) {
			adInfo = result;
		}
	}
}
