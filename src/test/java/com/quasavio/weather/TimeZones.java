package com.quasavio.weather;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Test helper: moves the default time zone so that the local clock shows a chosen hour now, and
 * sets the host's clock, which Android's own classes read, to the real time.
 */
public final class TimeZones {
	private static final TimeZone ORIGINAL = TimeZone.getDefault();

	private TimeZones() {
	}

	public static void setLocalHour(int hour) {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int offsetMinutes = hour * 60 + 30 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
		// an offset from 14 hours behind UTC to 10 ahead; half past the hour leaves half an hour to run
		offsetMinutes = Math.floorMod(offsetMinutes + 14 * 60, 24 * 60) - 14 * 60;
		int abs = Math.abs(offsetMinutes);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", abs / 60, abs % 60)));
	}

	public static void restore() {
		TimeZone.setDefault(ORIGINAL);
	}
}
