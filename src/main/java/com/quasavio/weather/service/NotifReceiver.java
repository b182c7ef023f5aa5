/*
 * Starts the WidgetObserver service whenever a broadcast reaches it; ForecastDetailActivity's
 * daily alarm is aimed at this receiver.
 */
package com.quasavio.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent myService = new Intent(context, WidgetObserver.class);
		context.startService(myService);
	}
}
