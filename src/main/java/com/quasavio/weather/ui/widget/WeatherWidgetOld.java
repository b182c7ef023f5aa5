/*
 * Drives an Android home-screen widget that shows the clock, the solar and lunar dates, the
 * weekday, a location name and the last saved weather condition and temperature. onReceive and
 * onUpdate build a fresh RemoteViews from widget_style1 and pass it to refresh or
 * onGetWeatherInfo. Both of those first call fillCommonViews to apply the theme, date and time
 * text, click intents and location, then add weather text and push the views again. Weather and
 * display settings are read from the WWSharedPreferences singleton. When new data is wanted,
 * refresh starts a RemoteWeatherUtils with the stored coordinates instead of drawing weather.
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

public class WeatherWidgetOld extends AppWidgetProvider {

	private static final String TAG = "WeatherWidgetOld";

	public static final String PROVINCE = "province";
	
	
	/**
	 * Draws everything that does not need weather data and pushes it to widgetIds. Callers then
	 * add weather actions to the same RemoteViews, so their later updateAppWidget carries both
	 * sets.
	 */
	public static void fillCommonViews(Context ctx,
			RemoteViews remoteViews, AppWidgetManager appWidgetManager,
			int[] widgetIds) {
		setupWidgetTheme(ctx, remoteViews);
		setRemoteSolarDay(remoteViews);
		setRemoteSolarMonth(ctx, remoteViews);
		setRemoteTime(ctx, remoteViews);
		setRemoteLunarDay(ctx, remoteViews);
		setDayOfWeek(ctx, remoteViews);
		remoteViews.setOnClickPendingIntent(
				R.id.txtLocation,
				PendingIntent.getActivity(ctx, 0, new Intent(ctx,
						LocationPickerActivity.class), 0));

		remoteViews.setOnClickPendingIntent(
				R.id.widget_content_zone,
				PendingIntent.getActivity(ctx, 0, new Intent(ctx,
						ForecastDetailActivity.class), 0));
	
		
		// One broadcast intent, limited to this package, is shared by four views, so tapping the
		// refresh icon, condition image, temperature or condition text each sends refresh_1 to
		// onReceive.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0,
				new Intent("com.quasavio.weather.refresh_1").setPackage(ctx.getPackageName()), 0);
		remoteViews.setOnClickPendingIntent(R.id.imgRefresh,
				pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.imgCondition,
				pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.txtTemparature,
				pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.txtCondition,
				pendingIntent);

		// Set here as well, so the location line appears even when no weather has been saved.
		updateWidgetLocation(ctx, remoteViews);
		appWidgetManager.updateAppWidget(widgetIds, remoteViews);

	}
	
	/**
	 * Redraws from the last saved WeatherInfo; when none is saved, only the common views and the
	 * final push happen.
	 */
	public static void onGetWeatherInfo(Context ctx,
			RemoteViews remoteView, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		WWSharedPreferences ww = WWSharedPreferences
				.getInstance(ctx);
		WeatherInfo wi = ww.getLastWeatherInfo();
		fillCommonViews(ctx, remoteView, appWidgetManager, appWidgetIds);

		if (wi != null) {
			String strCode = wi.getCode();
			String temparature  = wi.getTemperature(1);
			viewCondtion(ctx, remoteView, strCode, temparature);
			String strCondition = ResourceUtils.getConditionByCode(ctx, strCode);
			remoteView.setTextViewText(
					R.id.txtTemparature,
					temparature + ctx.getString(R.string.doC) + "C");
			remoteView.setTextViewText(R.id.txtCondition, strCondition);
			// The grey icon set is used only when the style is exactly "white" and no image
			// background is chosen. The default here is "", so an unset style gets the normal
			// icons, while setupWidgetTheme treats an unset style as "lavender".
			if ("white".equals(ww.getString(WWSharedPreferences.WIDGET_STYLE, "")) && !ww.isImageBackground()) {
				remoteView.setImageViewResource(
						R.id.imgCondition,
						ResourceUtils.getImageByCode(strCode, ww.getIconStyle(), Consts.ICON_TYPE_WIDGET_GREY));

			} else {
				remoteView.setImageViewResource(
						R.id.imgCondition,
						ResourceUtils.getImageByCode(strCode, ww.getIconStyle(), Consts.ICON_TYPE_WIDGET_NORMAL));
			}
			updateWidgetLocation(ctx, remoteView);
		}
		appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
	}
	
	/**
	 * Draws saved weather only when isLoadedData is false and isNeedUpdateWeather is false;
	 * otherwise it starts a fetch and draws no weather now. For example, change_province passes
	 * false, so saved weather appears unless an update is due.
	 */
	public static void refresh(Context context, RemoteViews remoteView,
			AppWidgetManager appWidgetManager, int[] appWidgetIds,
			boolean isLoadedData) {
		WWSharedPreferences ww = WWSharedPreferences.getInstance(context);
		setupWidgetTextColor(context, remoteView);
		fillCommonViews(context, remoteView, appWidgetManager, appWidgetIds);

		if (!isLoadedData && !ww.isNeedUpdateWeather()) {
			WeatherInfo wi = ww.getLastWeatherInfo();
			// With no saved weather yet (a first fetch failed), only the common views are drawn.
			if (wi == null) return;
			String strCode = wi.getCode();
			viewCondtion(context, remoteView, strCode, wi.getTemperature(1));
			String strCondition = ResourceUtils.getConditionByCode(context, strCode);
			remoteView.setTextViewText(
					R.id.txtTemparature,
					wi.getTemperature(1)
							+ context.getString(R.string.doC)
							+ "C");
			remoteView.setTextViewText(R.id.txtCondition, strCondition);
			if ("white".equals(ww.getString(WWSharedPreferences.WIDGET_STYLE,
					"")) && !ww.isImageBackground()) {
				remoteView.setImageViewResource(
						R.id.imgCondition,
						ResourceUtils.getImageByCode(strCode, ww.getIconStyle(), Consts.ICON_TYPE_WIDGET_GREY));

			} else {
				remoteView.setImageViewResource(
						R.id.imgCondition,
						ResourceUtils.getImageByCode(strCode, ww.getIconStyle(), Consts.ICON_TYPE_WIDGET_NORMAL));
			}
			updateWidgetLocation(context, remoteView);
			appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
		} else {
			
			// The first two entries of the array from getLatLng are passed as the two coordinates.
			float[] latlng = Utils.getLatLng(context);
			if(isLoadedData){
				new RemoteWeatherUtils(context, null, latlng[0], latlng[1]).start();
			} else {			
				// short random delay before requesting new weather data
				try {
					// nextInt(60) yields 0 to 59, and sleep takes milliseconds, so the wait is
					// under 60 ms.
					Thread.sleep(new Random().nextInt(60));
					new RemoteWeatherUtils(context, null, latlng[0], latlng[1]).start();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	
	private static void setDayOfWeek(Context context, RemoteViews rv) {
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is passed unchanged.
		rv.setTextViewText(R.id.txtDayOfWeek, DateUtils.getDayOfWeek(context,
				Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));

	}
	
	private static void setRemoteLunarDay(Context context, RemoteViews rv) {
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. Arguments go in day, month,
		// year order.
		LunarDate ld = DateUtils.getLunarDate(today.get(Calendar.DATE),
				today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
		rv.setTextViewText(
				R.id.txtLunarMonth,
				context.getString(R.string.str_lunar_calendar_sign) + " "
						+ ld.getDay() + " " + ld.getMonthName(context));
	}
	
	
	private static void setRemoteSolarDay(RemoteViews rv) {
		Calendar today = Calendar.getInstance();
		// Pads to two digits, so day 7 shows as "07".
		rv.setTextViewText(R.id.txtSolarDay, String.format("%02d",
				today.get(Calendar.DAY_OF_MONTH)));
	}
	
	private static void setRemoteSolarMonth(Context context, RemoteViews rv) {
		Calendar today = Calendar.getInstance();
		int selectedMonth = today.get(Calendar.MONTH);
		int selectedYear = today.get(Calendar.YEAR);
		// The month index is zero-based, so index 2 is shown as 3, followed by a comma and the
		// year.
		rv.setTextViewText(
				R.id.txtSolarMonth,
				context.getString(R.string.month_prefix) + " "
						+ (selectedMonth + 1) + ", " + selectedYear);
	}
	
	public static void setRemoteTime(Context context, RemoteViews rv) {

		Calendar today = Calendar.getInstance();
		// HOUR_OF_DAY is 0 to 23, so 9:05 in the evening shows as "21" and "05".
		int hour = today.get(Calendar.HOUR_OF_DAY);
		int minute = today.get(Calendar.MINUTE);

		rv.setTextViewText(R.id.txtHour, String.format("%02d", hour));
		rv.setTextViewText(R.id.txtMinute, String.format("%02d", minute));
	}
	
	private static void setupWidgetTextColor(Context context, RemoteViews rv) {
		int textColor = WWSharedPreferences.getInstance(context).getTextColor();
				
		
		// All eleven text views, including the separator and the AM/PM view, get the same stored
		// color.
		int[] textsColor = new int[] { R.id.txtHour, R.id.txtMinute, R.id.time_separator, R.id.txtDayOfWeek,
				R.id.txtAMPM, R.id.txtSolarMonth, R.id.txtSolarDay, R.id.txtLunarMonth,
		 R.id.txtTemparature, R.id.txtCondition, R.id.txtLocation };		
		
		for (int id : textsColor) {
			rv.setTextColor(id, textColor);
		}
	}
    
	/**
	 * An image background takes precedence over the style. Otherwise the style picks one of five
	 * drawables, with "blue" mapped to bg_cyan. An unmatched style sets no background, so the
	 * layout's own is kept.
	 */
	private static void setupWidgetTheme(Context ctx, RemoteViews rv) {
		WWSharedPreferences ww = WWSharedPreferences.getInstance(ctx);
		String style = ww.getString(WWSharedPreferences.WIDGET_STYLE,
				"lavender");

		setupWidgetTextColor(ctx, rv);
		
		if (ww.isImageBackground()) {
			rv.setInt(R.id.widget_content_zone, "setBackgroundResource",
					ResourceUtils.getWgBackgroundResource(ctx));
		} else {
			if ("transparent".equals(style)) {
				rv.setInt(R.id.widget_content_zone, "setBackgroundResource",
						R.drawable.poweramp_widget_shadow);

			}
			if ("violet".equals(style)) {
				rv.setInt(R.id.widget_content_zone, "setBackgroundResource",
						R.drawable.bg_violet);
			}
			if ("blue".equals(style)) {
				rv.setInt(R.id.widget_content_zone, "setBackgroundResource",
						R.drawable.bg_cyan);
			}
			if ("white".equals(style)) {
				rv.setInt(R.id.widget_content_zone, "setBackgroundResource",
						R.drawable.bg_white);
			}
			if ("lavender".equals(style)) {
				rv.setInt(R.id.widget_content_zone, "setBackgroundResource",
						R.drawable.bg_lavender);
			}
		}
	}
	

    /**
     * update location display base on user position setting after get new
     * location
     */
    public static void updateWidgetLocation(Context context, RemoteViews rv) {
        WWSharedPreferences preferences = WWSharedPreferences
                .getInstance(context);
        String address = preferences.getLastLocation();
        String[] cityDisplay = context.getResources().getStringArray(R.array.City);

        // A selected id above 0 wins and indexes the City array; for example, id 3 shows City[3].
        // At 0 or below, a non-empty saved address is used, and otherwise the last province id
        // indexes City.
        if (preferences.getSelectedLocationId() > 0) {
        	rv.setTextViewText(R.id.txtLocation, cityDisplay[preferences.getSelectedLocationId()]);        	
        } else if (!TextUtils.isEmpty(address)) {
        	rv.setTextViewText(R.id.txtLocation, address);
        	
        } else {
            int position = preferences.getLastProvinceId();
            String myCity = cityDisplay[position];
            rv.setTextViewText(R.id.txtLocation, myCity);
        }
    }	
	
	/**
	 * Sets only the temperature and condition text; callers set the condition image themselves.
	 */
	private static void viewCondtion(Context ctx, RemoteViews rv,
			String code, String temparature) {
		String strCondition = ResourceUtils.getConditionByCode(ctx, code);
		rv.setTextViewText(
				R.id.txtTemparature,
				temparature + ctx.getString(R.string.doC) + "C");
		rv.setTextViewText(R.id.txtCondition, strCondition);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard widget actions, such as update to onUpdate.
		// Those actions then also reach the final else branch below.
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// The ids are looked up for this provider class, and a new RemoteViews is built for each
		// broadcast.
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context,
						WeatherWidgetOld.class));
		RemoteViews rv = new RemoteViews(context.getPackageName(),	R.layout.widget_style1);
		String strAction = intent.getAction();
		if ("com.quasavio.weather.refresh_finish".equals(strAction)) {
			// The spinner is hidden and the refresh icon restored and pushed before the weather
			// redraw.
			rv.setViewVisibility(R.id.pgbRefresh, View.GONE);
			rv.setViewVisibility(R.id.imgRefresh, View.VISIBLE);
			appWidgetManager.updateAppWidget(appWidgetIds, rv);
			onGetWeatherInfo(context, rv, appWidgetManager, appWidgetIds);
			// After a refresh finishes, the WidgetObserver service is started.
			context.startService(new Intent(context.getApplicationContext(), WidgetObserver.class));

		} else if ("com.quasavio.weather.refresh_1".equals(strAction)) {
			// The spinner is shown before refresh, which is passed true and so starts a fetch
			// immediately.
			rv.setViewVisibility(R.id.pgbRefresh, View.VISIBLE);
			rv.setViewVisibility(R.id.imgRefresh, View.GONE);
			appWidgetManager.updateAppWidget(appWidgetIds, rv);
			refresh(context, rv, appWidgetManager, appWidgetIds, true);
		} else if ("com.quasavio.weather.change_province".equals(strAction)) {
			// Passing false redraws from saved data unless an update is due.
			refresh(context, rv, appWidgetManager, appWidgetIds, false);
		} else if ("com.quasavio.weather.change_timesetting".equals(strAction)) {
			refresh(context, rv, appWidgetManager, appWidgetIds, false);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(strAction)) {
			// After boot, a fetch is always started and the observer service is started.
			refresh(context, rv, appWidgetManager, appWidgetIds, true);
			context.startService(new Intent(context.getApplicationContext(), WidgetObserver.class));
		} else {
			// Every other action, including ones already handled by super.onReceive, redraws
			// through refresh with false.
			refresh(context, rv, appWidgetManager, appWidgetIds, false);
		}

	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_style1);
		// Each system update starts a fetch right away rather than drawing saved weather, then
		// starts WidgetObserver.
		refresh(context, remoteViews, appWidgetManager, appWidgetIds, true);
		context.startService(new Intent(context.getApplicationContext(), WidgetObserver.class));

	}

}
