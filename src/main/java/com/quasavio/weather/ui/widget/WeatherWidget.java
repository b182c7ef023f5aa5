/*
 * Draws one home-screen weather widget layout, widget_style2, and pushes it to every instance of
 * this provider. Broadcasts come into onReceive and are turned into either refresh or
 * onGetWeatherInfo. refresh draws the theme, date, clock and location, then either starts a
 * RemoteWeatherUtils fetch or redraws from the saved weather. onGetWeatherInfo redraws from saved
 * weather when the refresh_finish action arrives. All settings and the last weather come from the
 * WWSharedPreferences instance, so both drawing paths read the same state.
 */
package com.quasavio.weather.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.models.WeatherInfo;
import com.quasavio.weather.service.WidgetObserver;
import com.quasavio.weather.ui.ForecastDetailActivity;
import com.quasavio.weather.ui.LocationPickerActivity;
import com.quasavio.weather.utils.Consts;
import com.quasavio.weather.utils.DateUtils;
import com.quasavio.weather.utils.LunarDate;
import com.quasavio.weather.utils.RemoteWeatherUtils;
import com.quasavio.weather.utils.ResourceUtils;
import com.quasavio.weather.utils.Utils;

import java.util.Calendar;
import java.util.Random;

public class WeatherWidget extends AppWidgetProvider {
	/**
	 * Draws everything that doesn't depend on weather and wires all click targets. The location
	 * text opens the location picker, and the content zone opens the forecast detail. The refresh
	 * icon, condition image, temperature and condition text all send the refresh_2 broadcast back
	 * to this app's own package.
	 */
	public static void fillCommonViews(Context ctx, RemoteViews remoteViews, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		setupWidgetTheme(ctx, remoteViews);
		setRemoteSolarDay(remoteViews);
		setRemoteSolarMonth(ctx, remoteViews);
		setRemoteTime(ctx, remoteViews);
		setRemoteLunarDay(ctx, remoteViews);
		remoteViews.setOnClickPendingIntent(R.id.txtLocation, PendingIntent.getActivity(ctx, 0, new Intent(ctx, LocationPickerActivity.class), 0));
		remoteViews.setOnClickPendingIntent(R.id.widget_content_zone, PendingIntent.getActivity(ctx, 0, new Intent(ctx, ForecastDetailActivity.class), 0));
		// One broadcast PendingIntent is shared by the four weather views. Every tap on any of
		// them starts the same spinner-and-fetch path in onReceive.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, new Intent("com.quasavio.weather.refresh_2").setPackage(ctx.getPackageName()), 0);
		remoteViews.setOnClickPendingIntent(R.id.imgRefresh, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.imgCondition, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.txtTemparature, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.txtCondition, pendingIntent);
		updateWidgetLocation(ctx, remoteViews);
		// This push already shows date, clock and location, even when no weather has been saved
		// yet.
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

	/**
	 * Redraws from the last saved weather without fetching. It pushes twice: once inside
	 * fillCommonViews, and again after the condition views are overlaid. With no saved weather,
	 * only the common views change.
	 */
	public static void onGetWeatherInfo(Context ctx, RemoteViews remoteViews, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WWSharedPreferences ww = WWSharedPreferences.getInstance(ctx);
		WeatherInfo weatherInfo = ww.getLastWeatherInfo();
		fillCommonViews(ctx, remoteViews, appWidgetManager, appWidgetIds);

		if (weatherInfo != null) {
			String strCode = weatherInfo.getCode();

			viewCondtion(ctx, remoteViews, strCode, weatherInfo.getTemperature(1));
			// Grey icons are used only for the white style without an image background. For
			// example, style white with an image background gets the normal icons, which matches
			// setupWidgetTheme, where the image background overrides the style.
			if ("white".equals(ww.getString(WWSharedPreferences.WIDGET_STYLE, "")) && !ww.isImageBackground() )
				remoteViews.setImageViewResource(R.id.imgCondition, ResourceUtils.getImageByCode(strCode, ww.getIconStyle(), Consts.ICON_TYPE_WIDGET_GREY));
			else
				remoteViews.setImageViewResource(R.id.imgCondition, ResourceUtils.getImageByCode(strCode, ww.getIconStyle(), Consts.ICON_TYPE_WIDGET_NORMAL));

			updateWidgetLocation(ctx, remoteViews);
		}
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

	/**
	 * isFirstCall forces a remote fetch. Otherwise a fetch starts only when the preferences report
	 * that an update is needed. In every other case the widget is redrawn from the saved weather.
	 */
	public static void refresh(Context ctx, RemoteViews remoteViews, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean isFirstCall) {
		WWSharedPreferences ww = WWSharedPreferences.getInstance(ctx);
		setupWidgetTextColor(ctx, remoteViews);

		fillCommonViews(ctx, remoteViews, appWidgetManager, appWidgetIds);
		
		if (isFirstCall || (!isFirstCall && ww.isNeedUpdateWeather())) {
			// a short random delay before a non-forced update
			float[] latlng = Utils.getLatLng(ctx);
			if(isFirstCall) {
				new RemoteWeatherUtils(ctx, null, latlng[0], latlng[1]).start();
			} else {
				try {
					// Thread.sleep takes milliseconds, so the wait is 0 to 59 ms, on the thread
					// that called refresh. If the sleep is interrupted, the fetch is not started
					// for this call.
					Thread.sleep(new Random().nextInt(60));
					new RemoteWeatherUtils(ctx, null, latlng[0], latlng[1]).start();
				} catch (InterruptedException e) { e.printStackTrace(); }
			}
		} else {
			// With no saved weather yet (a first fetch failed), only the common views are drawn.
			WeatherInfo weatherInfo = ww.getLastWeatherInfo();
			if (weatherInfo == null) return;

			String strCode = weatherInfo.getCode();
			String tempretureText = weatherInfo.getTemperature(1);
			// viewCondtion already writes the temperature and condition text, and the two
			// setTextViewText calls below write the same values again.
			viewCondtion(ctx, remoteViews, strCode, tempretureText);
			String conditionText = ResourceUtils.getConditionByCode(ctx, strCode);
			remoteViews.setTextViewText(R.id.txtTemparature, tempretureText + ctx.getString(R.string.doC) +"C");
			remoteViews.setTextViewText(R.id.txtCondition, conditionText);

			if ("white".equals(ww.getString(WWSharedPreferences.WIDGET_STYLE, "")) && !ww.isImageBackground() )
				remoteViews.setImageViewResource(R.id.imgCondition, ResourceUtils.getImageByCode(strCode, ww.getIconStyle(), Consts.ICON_TYPE_WIDGET_GREY));
			else
				remoteViews.setImageViewResource(R.id.imgCondition, ResourceUtils.getImageByCode(strCode, ww.getIconStyle(), Consts.ICON_TYPE_WIDGET_NORMAL));
			updateWidgetLocation(ctx, remoteViews);
			// This push includes the condition views; the fetch branch above doesn't push any
			// weather views.
			appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		}
	}

	/**
	 * Converts today's Gregorian date through DateUtils.getLunarDate. The label is the lunar sign
	 * string, the lunar day, then the lunar month name, separated by spaces.
	 */
	private static void setRemoteLunarDay(Context ctx, RemoteViews remoteViews) {
		Calendar cl = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1 before the conversion.
		LunarDate lunarDate = DateUtils.getLunarDate(cl.get(Calendar.DAY_OF_MONTH), cl.get(Calendar.MONTH) + 1, cl.get(Calendar.YEAR));

		StringBuilder sb = new StringBuilder();
		sb.append(ctx.getString(R.string.str_lunar_calendar_sign)).append(" ");
		sb.append(lunarDate.getDay()).append(" ");
		sb.append(lunarDate.getMonthName(ctx));

		remoteViews.setTextViewText(R.id.txtLunarMonth, sb.toString());
	}

	private static void setRemoteSolarDay(RemoteViews remoteViews) {
		Calendar cl = Calendar.getInstance();
		// The day is zero-padded to two digits: 5 becomes 05, and 17 stays 17.
		remoteViews.setTextViewText(R.id.txtSolarDay, String.format("%02d", cl.get(Calendar.DAY_OF_MONTH)));
	}

	private static void setRemoteSolarMonth(Context ctx, RemoteViews remoteViews) {
		Calendar cl = Calendar.getInstance();
		int month = cl.get(Calendar.MONTH);
		StringBuilder sb = new StringBuilder();
		sb.append(ctx.getString(R.string.month_prefix)).append(" ");
		// The month is shown one-based after the month_prefix string. For example, Calendar month
		// index 2 gives the prefix, a space, 3, a comma, then the year.
		sb.append(month + 1).append(", ");
		sb.append(cl.get(Calendar.YEAR));
		remoteViews.setTextViewText(R.id.txtSolarMonth, sb.toString());
	}

	/**
	 * Formats the current time as HH:mm into txtClock and sets the AM/PM label. In 24-hour mode
	 * the label is cleared. In 12-hour mode: hour 15 gives 03 and PM, hour 12 gives 12 and PM,
	 * hour 9 gives 09 and AM, and hour 0 gives 00 and AM.
	 */
	public static void setRemoteTime(Context ctx, RemoteViews remoteViews) {
		WWSharedPreferences ww = WWSharedPreferences.getInstance(ctx);
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);

		StringBuilder sb = new StringBuilder();
		if (ww.is24HDisplay()) {
			remoteViews.setTextViewText(R.id.txtAMPM, "");
			sb.append(String.format("%02d", hour));
		} else {
			if (hour >= 12) {
				remoteViews.setTextViewText(R.id.txtAMPM, ctx.getResources().getText(R.string.pref_PM));
				if (hour > 12) {
					sb.append(String.format("%02d", (hour - 12)));
				} else {
					sb.append("12");
				}
			} else {
				remoteViews.setTextViewText(R.id.txtAMPM, ctx.getResources().getText(R.string.pref_AM));
				sb.append(String.format("%02d", hour));
			}
		}

		sb.append(":");
		sb.append(String.format("%02d", minutes));

		remoteViews.setTextViewText(R.id.txtClock, sb.toString());
	}

	/**
	 * Applies the one saved text color to all eight text views. That includes the location text,
	 * so every label follows the same preference.
	 */
	private static void setupWidgetTextColor(Context ctx, RemoteViews remoteViews) {
		WWSharedPreferences ww = WWSharedPreferences.getInstance(ctx);
		int textColor = ww.getTextColor();
		int[] textId = { R.id.txtClock, R.id.txtAMPM, R.id.txtSolarMonth, R.id.txtSolarDay, R.id.txtLunarMonth, R.id.txtTemparature, R.id.txtCondition,
				R.id.txtLocation };
		for (int id : textId) {
			remoteViews.setTextColor(id, textColor);
		}
	}

	/**
	 * An image background, when enabled, overrides the style string. Otherwise the style picks the
	 * background and the refresh icon; the white style is the only one with the gray icon. An
	 * unset style falls back to lavender, and any other unknown value sets neither, so the
	 * layout's defaults stay.
	 */
	private static void setupWidgetTheme(Context ctx, RemoteViews rm) {
		WWSharedPreferences ww = WWSharedPreferences.getInstance(ctx);
		String widgetTheme = ww.getString(WWSharedPreferences.WIDGET_STYLE, "lavender");
		setupWidgetTextColor(ctx, rm);
		if (ww.isImageBackground()) {
			rm.setInt(R.id.widget_content_zone, "setBackgroundResource", ResourceUtils.getWgBackgroundResource(ctx));
			rm.setImageViewResource(R.id.imgRefresh, R.drawable.ic_refresh_white);
		} else {
			// Transparent background
			if ("transparent".equals(widgetTheme)) {
				rm.setInt(R.id.widget_content_zone, "setBackgroundResource", R.drawable.poweramp_widget_shadow);
				rm.setImageViewResource(R.id.imgRefresh, R.drawable.ic_refresh_white);
			}
			// Violet background
			else if ("violet".equals(widgetTheme)) {
				rm.setInt(R.id.widget_content_zone, "setBackgroundResource", R.drawable.bg_violet);
				rm.setImageViewResource(R.id.imgRefresh, R.drawable.ic_refresh_white);
			}
			// Blue background
			else if ("blue".equals(widgetTheme)) {
				rm.setInt(R.id.widget_content_zone, "setBackgroundResource", R.drawable.bg_cyan);
				rm.setImageViewResource(R.id.imgRefresh, R.drawable.ic_refresh_white);
			}
			// White background
			else if ("white".equals(widgetTheme)) {
				rm.setInt(R.id.widget_content_zone, "setBackgroundResource", R.drawable.bg_white);
				rm.setImageViewResource(R.id.imgRefresh, R.drawable.ic_refresh_gray);
			}
			// Lavender background
			else if ("lavender".equals(widgetTheme)) {
				rm.setInt(R.id.widget_content_zone, "setBackgroundResource", R.drawable.bg_lavender);
				rm.setImageViewResource(R.id.imgRefresh, R.drawable.ic_refresh_white);
			}
		}
	}

	/**
	 * Location ids index the City string array directly. Id 0 counts as no selection, so the check
	 * is for values greater than 0. The province id is used as an index into the same array.
	 */
	public static void updateWidgetLocation(Context ctx, RemoteViews remoteView) {
		// selected city first, then the province if no last location is saved, else the last location
		WWSharedPreferences ww = WWSharedPreferences.getInstance(ctx);
		String lastLocation = ww.getLastLocation();
		String[] cities = ctx.getResources().getStringArray(R.array.City);
		if (ww.getSelectedLocationId() > 0) {
			remoteView.setTextViewText(R.id.txtLocation, cities[ww.getSelectedLocationId()]);
		} else {
			if (TextUtils.isEmpty(lastLocation)) {
				remoteView.setTextViewText(R.id.txtLocation, cities[ww.getLastProvinceId()]);
			} else {
				remoteView.setTextViewText(R.id.txtLocation, lastLocation);
			}
		}
	}

	/**
	 * The temperature text is the value, then the doC string, then a literal C. The condition text
	 * is looked up from the same code.
	 */
	private static void viewCondtion(Context ctx, RemoteViews remoteView, String strCode, String strTemp) {
		String strWeather = ResourceUtils.getConditionByCode(ctx, strCode);

		remoteView.setTextViewText(R.id.txtTemparature, strTemp + ctx.getString(R.string.doC) + "C");
		remoteView.setTextViewText(R.id.txtCondition, strWeather);
	}

	@Override
	public void onDisabled(Context ctx) {
		super.onDisabled(ctx);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// The superclass call runs the standard widget dispatch first, for example calling
		// onUpdate on an update broadcast. That action then also reaches the final else branch
		// below and triggers a refresh without forcing a fetch.
		super.onReceive(ctx, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(ctx, WeatherWidget.class));
		String action = intent.getAction();
		// Each broadcast builds a fresh RemoteViews from the layout, so only what is set on it
		// during this call is applied.
		RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.widget_style2);
		if ("com.quasavio.weather.refresh_finish".equals(action)) {
			// Hides the spinner and restores the refresh icon before redrawing with the saved
			// weather, new after a success and unchanged after a failure.
			remoteViews.setViewVisibility(R.id.pgbRefresh, View.GONE);
			remoteViews.setViewVisibility(R.id.imgRefresh, View.VISIBLE);
			// Pushes the spinner state on its own before the redraw, so the widget reflects it
			// even if the redraw changes nothing else.
			appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
			onGetWeatherInfo(ctx, remoteViews, appWidgetManager, appWidgetIds);
			ctx.startService(new Intent(ctx.getApplicationContext(), WidgetObserver.class));
		} else if ("com.quasavio.weather.refresh_2".equals(action)) {
			// Shows the spinner in place of the refresh icon, then forces a fetch. These
			// visibility settings stay on the same RemoteViews, so the later pushes inside refresh
			// keep them.
			remoteViews.setViewVisibility(R.id.pgbRefresh, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.imgRefresh, View.GONE);
			appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
			refresh(ctx, remoteViews, appWidgetManager, appWidgetIds, true);
		} else if ("com.quasavio.weather.change_province".equals(action)) {
			// Province and time-setting changes redraw without forcing a fetch, so the clock
			// format and location update at once.
			refresh(ctx, remoteViews, appWidgetManager, appWidgetIds, false);
		} else if ("com.quasavio.weather.change_timesetting".equals(action)) {
			refresh(ctx, remoteViews, appWidgetManager, appWidgetIds, false);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// the phone was restarted
			refresh(ctx, remoteViews, appWidgetManager, appWidgetIds, true);
			ctx.startService(new Intent(ctx, WidgetObserver.class));
		} else {
			// Any other action, including standard widget broadcasts, gets a refresh that doesn't
			// force a fetch.
			refresh(ctx, remoteViews, appWidgetManager, appWidgetIds, false);
		}
	}

	@Override
	public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.widget_style2);
		// Forces a fetch for the instances being updated and then starts the WidgetObserver
		// service, like the boot path does.
		refresh(ctx, remoteViews, appWidgetManager, appWidgetIds, true);
		ctx.startService(new Intent(ctx.getApplicationContext(), WidgetObserver.class));
	}
}
