package com.quasavio.weather;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Test helper: moves the default time zone so that the local clock shows a chosen hour now. */
public final class TimeZones {
	private static final TimeZone ORIGINAL = TimeZone.getDefault();

	private TimeZones() {
	}

	public static void setLocalHour(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int offsetMinutes = hour * 60 + 30 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
		// an offset from 14 hours behind UTC to 10 ahead; half past the hour leaves half an hour to run
		offsetMinutes = Math.floorMod(offsetMinutes + 14 * 60, 24 * 60) - 14 * 60;
		TimeZone.setDefault(new SimpleTimeZone(offsetMinutes * 60000, "test"));
	}

	public static void restore() {
		TimeZone.setDefault(ORIGINAL);
	}
}
