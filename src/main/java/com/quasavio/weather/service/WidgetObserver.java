/*
 * A sticky background service that keeps the stored location and the home-screen widgets current.
 * While alive it asks for network location updates and writes each fix to WWSharedPreferences. A
 * repeating wake-up alarm keeps restarting it through onStartCommand: every minute while the
 * screen is on, every ten minutes while it is off. A receiver registered in onCreate switches that
 * period on screen on/off and refreshes both widget variants on screen changes and clock ticks. On
 * creation it may also post a morning weather notification, and onDestroy starts the service
 * again.
 */
package com.quasavio.weather.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.ui.ForecastDetailActivity;
import com.quasavio.weather.ui.widget.WeatherWidget;
import com.quasavio.weather.ui.widget.WeatherWidgetOld;
import com.quasavio.weather.utils.ResourceUtils;

import java.util.Calendar;

public class WidgetObserver extends Service implements LocationListener {
	public static final int DAILY_NOTIFY_HOUR = 7;
	private final static String TAG = WidgetObserver.class.getSimpleName();
	/**
	 * Ten minutes in milliseconds (600000), the alarm period while the screen is off.
	 */
	private final static int SLEEP_TIME = 10 * 60 * 1000;
	/**
	 * One minute (60000 ms), used both as the screen-on alarm period and as the minimum time
	 * between location updates.
	 */
	private final static int REFRESH_TIME = 60 * 1000;
	/**
	 * Minimum distance in meters between location updates.
	 */
	private final static int UPDATE_DISTANCE = 10;
	private final static int NOTIFICATION_ID = 160822;
	/**
	 * Built in onCreate before the receiver is registered, so ScreenOffReceiver can always call
	 * pause/resume on it.
	 */
	KeepAliveThread kat;
	ScreenOffReceiver so;
	LocationManager locationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each alarm firing calls startService and lands here. Requesting updates again with the
		// same listener replaces the earlier request rather than adding another.
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		if (locationManager != null) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REFRESH_TIME, UPDATE_DISTANCE, this);
		}
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// thread
		kat = new KeepAliveThread();
		// receiver
		so = new ScreenOffReceiver();
		// Screen on/off and time-tick broadcasts are only delivered to receivers registered at
		// runtime, hence registering here instead of in the manifest.
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_SCREEN_ON);
		f.addAction(Intent.ACTION_SCREEN_OFF);
		f.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(so, f);
		
		// get location
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		if(locationManager != null)
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REFRESH_TIME, UPDATE_DISTANCE, this);
		
		if (needNotifWeather()) {
			sendNotification();
		}
	}

	/**
	 * Returns true at most once per notify window, and only when the weather was last updated
	 * today. Example: at 07:30, with an update today and the flag clear, the flag is set and true
	 * is returned. At 09:00 the flag is cleared again, ready for the next morning's 07:00–08:59
	 * window. If the last update was not today, neither the flag nor the result changes.
	 */
	private boolean needNotifWeather() {
		WWSharedPreferences ww = WWSharedPreferences.getInstance(this);
		long lastUpdateTime = ww.getLastTimeUpdate();
		
		//Only when the weather was updated today
		if (DateUtils.isToday(lastUpdateTime)) {
			Calendar cal = Calendar.getInstance();
			int currentHour = cal.get(Calendar.HOUR_OF_DAY);
			//just in time to send notification
			if (currentHour >= DAILY_NOTIFY_HOUR && currentHour <= DAILY_NOTIFY_HOUR+1) {
				//has not notified yet
				if (!ww.isNotified()) {
					// The flag is set before the notification is sent, so a second service start
					// within the window won't notify twice.
					ww.setNotified(true);
					return true;
				}
			} else {
				//re-calculate notification value, so that we can notify at the first time in the day
				ww.setNotified(false);
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// Releases the receiver and location listener, then restarts this service so observation
		// continues.
		super.onDestroy();
		if (so != null)
			unregisterReceiver(so);
		if (locationManager != null)
			locationManager.removeUpdates(this);
		startService(new Intent(this, WidgetObserver.class));
	}

	@Override
	public void onLocationChanged(Location location) {
		WWSharedPreferences ww = WWSharedPreferences.getInstance(this);
		// Coordinates are stored as floats, dropping some double precision.
		ww.setLatitude((float)location.getLatitude());
		ww.setLongitude((float)location.getLongitude());
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Not a thread: it wraps one repeating RTC_WAKEUP alarm whose PendingIntent restarts this
	 * service. The constructor arms it at once with the one-minute period. FLAG_CANCEL_CURRENT
	 * discards any matching PendingIntent from an earlier instance, so only this schedule remains.
	 */
	private class KeepAliveThread {
		AlarmManager alm;
		PendingIntent pi;
		int refreshTime = REFRESH_TIME;
		public KeepAliveThread() {

			alm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent pre = new Intent(WidgetObserver.this,
					WidgetObserver.class);

			pi = PendingIntent.getService(WidgetObserver.this, 0,
					pre, PendingIntent.FLAG_CANCEL_CURRENT);

			alm.setRepeating(AlarmManager.RTC_WAKEUP,// the alarm type
					System.currentTimeMillis(), refreshTime, pi);
		}

		/**
		 * Cancel-then-rearm swaps the period to ten minutes, with the first firing immediate.
		 */
		private void pause() {
			alm.cancel(pi);
			refreshTime = SLEEP_TIME;
			alm.setRepeating(AlarmManager.RTC_WAKEUP,// the alarm type
					System.currentTimeMillis(), refreshTime, pi);
			
		}

		/**
		 * Same as pause, but restores the one-minute period.
		 */
		private void resume() {
			alm.cancel(pi);
			refreshTime = REFRESH_TIME;
			alm.setRepeating(AlarmManager.RTC_WAKEUP,// the alarm type
					System.currentTimeMillis(), refreshTime, pi);
			
		}
	}

	private class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent inIntent) {
			// Both widget classes are refreshed on every handled broadcast, each with its own
			// layout. The final flag differs only for WeatherWidget on a time tick, where it is
			// false.
			AppWidgetManager widgetManager = AppWidgetManager
					.getInstance(context);

			int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(
					context, WeatherWidget.class));
			
			int[] widgetIdsOld = widgetManager.getAppWidgetIds(new ComponentName(
					context, WeatherWidgetOld.class));

			RemoteViews wv = new RemoteViews(context.getPackageName(),
					R.layout.widget_style2);
			
			RemoteViews wvold = new RemoteViews(context.getPackageName(),
					R.layout.widget_style1);
			
			String action = inIntent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// start new schedule
				kat.resume();
				WeatherWidget.refresh(context, wv, widgetManager, widgetIds, true);
				WeatherWidgetOld.refresh(context, wvold, widgetManager, widgetIdsOld, true);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Screen off slows the alarm to the ten-minute period.
				kat.pause();				
				WeatherWidget.refresh(context, wv, widgetManager, widgetIds, true);
				WeatherWidgetOld.refresh(context, wvold, widgetManager, widgetIdsOld, true);
			} else if (Intent.ACTION_TIME_TICK.equals(action)) {
				WeatherWidget.refresh(context, wv, widgetManager, widgetIds, false);
				WeatherWidgetOld.refresh(context, wvold, widgetManager, widgetIdsOld, true);
			}
		}
	}
	
	/**
	 * Posts a greeting whose text resource is chosen by ResourceUtils. Tapping it opens
	 * ForecastDetailActivity on top of its declared parent stack. The fixed NOTIFICATION_ID makes
	 * a later post replace the earlier one.
	 */
	public void sendNotification() {
		String title = getString(R.string.notif_good_morning);
		int notifId = ResourceUtils.getNotifResource(this);
		String notifStr = getString(notifId);
		NotificationCompat.Builder mBuilder =
		        new android.support.v7.app.NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(title)
		        .setContentText(notifStr);
		
		Intent resultIntent = new Intent(this, ForecastDetailActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(ForecastDetailActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
