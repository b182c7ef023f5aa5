/*
 * Wraps the app's default SharedPreferences with typed getters and setters for location, province,
 * display settings, cached weather JSON and ad counters. Every setter writes through its own
 * Editor and commit, so the value is on disk when the call returns. Construction migrates values
 * from an older private preferences file. Unset coordinates read back as INVALID_LATLNG_VALUE,
 * which the reset methods also write, so callers test against that value rather than for absence.
 */
package com.quasavio.weather.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.quasavio.weather.models.WeatherInfo;
import com.quasavio.weather.utils.Consts;

import java.util.Date;

/**
 * WW shared preferences
 */
public class WWSharedPreferences {
	/**
	 * Sentinel for an unknown coordinate. It is stored as a float, used as the read default and
	 * written by the reset methods.
	 */
	public static int INVALID_LATLNG_VALUE = 161988;
	private static WWSharedPreferences mInstance = null;
	private SharedPreferences sp;
	private static String LATITUDE = "latitude";
	private static String LONGITUDE = "longitude";
	public static String LAST_UPDATE_TIME = "last_update_time";
	private static String LASTLOCATION = "last_location";
	private static String LASTPROVINCEID = "last_province_id";
	private static String LAST_WEATHER_INFO = "last_weather_info";
	/**
	 * Minimum age of the last update before isNeedUpdateWeather reports true.
	 */
	public static int WEATHER_UPDATE_MINUTE = 30;
	public static String TEXTCOLOR = "text_color";
	private static String THEMEINDEX = "theme_index";
	public static String WIDGET_STYLE = "widget_style";
	private static String SELECTED_LOCATION = "selected_location";
	public static String HOUR_DISPLAY = "display_hour";
	public static String ICON_STYLE = "icon_style";
	public static String IMAGE_BACKGROUND = "image_background";
	private static String BIG_KOOL_CLICKS = "bigkool_clicks";
	public static String TULU_AD_COUNTER = "tuluad_counter";
	public static String IS_NOTIFIED = "is_notified";

	Context context;

	/**
	 * Returns mInstance when set, otherwise a new object whose constructor runs the migration
	 * checks again.
	 */
	public static WWSharedPreferences getInstance(Context context) {
		if (mInstance == null) {
			return new WWSharedPreferences(context);
		}
		return mInstance;
	}

	/**
	 * Migrates values from the old private file into the default preferences: the last location
	 * while it is still empty, the coordinates and the province id only when they were never stored.
	 */
	protected WWSharedPreferences(Context context) {
		// sp must be set first because the setters called below write through it.
		this.sp = PreferenceManager.getDefaultSharedPreferences(context);
		// SHARED_PREFERENCES is an instance field initialized before this body runs, so its value
		// is ready here although declared below.
		SharedPreferences oldPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		String lastLocation = sp.getString(LASTLOCATION, "");

		if (!sp.contains(LATITUDE)) {
			// Copies the old value, or the sentinel if the old file lacks it, so the key exists
			// afterwards and this branch does not run again.
			setLatitude(oldPrefs.getFloat(LATITUDE, INVALID_LATLNG_VALUE));
		}
		if (!sp.contains(LONGITUDE)) {
			setLongitude(oldPrefs.getFloat(LONGITUDE, INVALID_LATLNG_VALUE));
		}
		// Unlike the other keys, this tests for an empty value rather than a missing key, so an
		// empty old value is copied again on each construction.
		if ("".equals(lastLocation)) {
			setLastLocation(oldPrefs.getString(LASTLOCATION, ""));
		}
		// A stored province id of 1 is told apart from an unset one by the key being present.
		if (!sp.contains(LASTPROVINCEID)) {
			setLastProvinceId(oldPrefs.getInt(LASTPROVINCEID, 1));
		}
		this.context = context;
	}

	/** store in internal for older version compatible **/
	private String SHARED_PREFERENCES = "tulu_weather_widget_preferences";

	/**
	 * Get the latitude value
	 */
	public float getLatitude() {
		return sp.getFloat(LATITUDE, INVALID_LATLNG_VALUE);
	}

	/**
	 * Get the longitude value
	 */
	public float getLongitude() {
		return sp.getFloat(LONGITUDE, INVALID_LATLNG_VALUE);
	}

	/**
	 * Save latitude value
	 */
	public void setLatitude(float latitude) {
		Editor editor = sp.edit();
		editor.putFloat(LATITUDE, latitude);
		editor.commit();
	}

	/**
	 * Save longitude Value
	 */
	public void setLongitude(float longitude) {
		Editor editor = sp.edit();
		editor.putFloat(LONGITUDE, longitude);
		editor.commit();
	}

	public int getTextColor() {
		return sp.getInt(TEXTCOLOR, Color.WHITE);
	}

	public void setTextColor(int value) {
		Editor editor = sp.edit();
		editor.putInt(TEXTCOLOR, value);
		editor.commit();
	}

	public int getTheme() {
		return sp.getInt(THEMEINDEX, 1);
	}

	public void setTheme(int index) {
		Editor editor = sp.edit();
		editor.putInt(THEMEINDEX, index);
		editor.commit();
	}

	public void setLastLocation(String location) {
		Editor editor = sp.edit();
		editor.putString(LASTLOCATION, location);
		editor.commit();
	}

	public int getSelectedLocationId() {
		return sp.getInt(SELECTED_LOCATION, 0);
	}

	public void setSelectedLocationId(int locationId) {
		Editor editor = sp.edit();
		editor.putInt(SELECTED_LOCATION, locationId);
		editor.commit();
	}

	public String getLastLocation() {
		return sp.getString(LASTLOCATION, "");
	}

	public String getString(String key, String defaultValue) {
		return sp.getString(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return sp.getBoolean(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return sp.getInt(key, defaultValue);
	}

	public boolean isImageBackground() {
		return sp.getBoolean(IMAGE_BACKGROUND, false);
	}

	public void setLastProvinceId(int id) {
		Editor editor = sp.edit();
		editor.putInt(LASTPROVINCEID, id);
		editor.commit();
	}

	public int getLastProvinceId() {
		return sp.getInt(LASTPROVINCEID, 1);
	}

	public String getIconStyle() {
		// Both getter and setter lower-case the style, so stored and returned values are always
		// lower case.
		return sp.getString(ICON_STYLE, Consts.ICON_STYLE_TOANND).toLowerCase();
	}

	public void setIconStyle(String style) {
		Editor edit = sp.edit();
		edit.putString(ICON_STYLE, style.toLowerCase());
		edit.commit();
	}

	public boolean is24HDisplay() {
		// Only the exact string 24 gives true; the preference is stored as a string, with 24 as
		// default.
		return "24".equals(sp.getString(HOUR_DISPLAY, "24"));
	}

	public void resetLatitudeValue() {
		Editor editor = sp.edit();
		editor.putFloat(LATITUDE, INVALID_LATLNG_VALUE);
		editor.commit();
	}

	public void resetLongitudeValue() {
		Editor editor = sp.edit();
		editor.putFloat(LONGITUDE, INVALID_LATLNG_VALUE);
		editor.commit();
	}

	public void setLastWeatherInfo(String weatherInfoJSON) {
		Editor editor = sp.edit();
		editor.putString(LAST_WEATHER_INFO, weatherInfoJSON);
		editor.commit();
	}

	public WeatherInfo getLastWeatherInfo() {
		return new Gson().fromJson(sp.getString(LAST_WEATHER_INFO, ""), WeatherInfo.class);
	}

	public void decreaseBigKoolClicks() {
		int clicks = getBigKoolClicks();
		// Counts down from the default 6 and stops at 0; at 0 nothing is written.
		if (clicks > 0) {
			Editor edit = sp.edit();
			edit.putInt(BIG_KOOL_CLICKS, clicks - 1);
			edit.commit();
		}
	}

	public int getBigKoolClicks() {
		return sp.getInt(BIG_KOOL_CLICKS, 6);
	}

	public boolean shouldDisplayInterstitial() {
		// Toggles the stored counter between 1 and 0 on each call and returns true when it becomes
		// 0. From the default 2, the first call stores 1 and returns false, the second stores 0
		// and returns true, and the third stores 1 and returns false.
		int counter = sp.getInt(TULU_AD_COUNTER, 2);
		int displayCnt = (counter + 1) % 2;
		Editor edit = sp.edit();
		edit.putInt(TULU_AD_COUNTER, displayCnt);
		edit.commit();
		return displayCnt % 2 == 0;
	}

	public void setLastTimeUpdate(long time) {
		Editor edit = sp.edit();
		edit.putLong(LAST_UPDATE_TIME, time);
		edit.commit();
	}

	public long getLastTimeUpdate() {
		return sp.getLong(LAST_UPDATE_TIME, 0);
	}
	public void setNotified(boolean notified) {
		Editor edit = sp.edit();
		edit.putBoolean(IS_NOTIFIED, notified);
		edit.commit();
	}
	public boolean isNotified() {
		return sp.getBoolean(IS_NOTIFIED, false);
	}
	public boolean isNeedUpdateWeather() {
		// True when more than 30 minutes (1,800,000 ms) have passed since the stored update time;
		// with no stored time, the default 0 makes it true.
		return sp.getLong(LAST_UPDATE_TIME, 0) + WEATHER_UPDATE_MINUTE * 60 * 1000 < new Date().getTime();
	}

}
