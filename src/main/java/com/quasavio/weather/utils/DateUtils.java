package com.quasavio.weather.utils;

import android.content.Context;

import com.quasavio.weather.R;

import java.util.Calendar;

/**
 * Vietnamese lunar calendar (time zone +7) from astronomical new moons and the sun's longitude,
 * with its can-chi names, solar terms and weekday names.
 */
public class DateUtils {
	public static final String[] CAN = { "Giáp", "Ất", "Bính", "Đinh", "Mậu", "Kỷ", "Canh", "Tân", "Nhâm", "Quý" };
	public static final String[] CHI = { "Tý", "Sửu", "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi", "Thân", "Dậu", "Tuất", "Hợi" };
	/** The 24 solar terms, from the March equinox (sun's longitude 0) on, 15 degrees apart. */
	private static final String[] TIET_KHI = { "Xuân phân", "Thanh minh", "Cốc vũ", "Lập hạ", "Tiểu mãn", "Mang chủng",
			"Hạ chí", "Tiểu thử", "Đại thử", "Lập thu", "Xử thử", "Bạch lộ", "Thu phân", "Hàn lộ", "Sương giáng",
			"Lập đông", "Tiểu tuyết", "Đại tuyết", "Đông chí", "Tiểu hàn", "Đại hàn", "Lập xuân", "Vũ thủy", "Kinh trập" };
	private static final double TIME_ZONE = 7.0;
	private static final double SYNODIC_MONTH = 29.530588853;
	/** Julian day of the new moon of 1900-01-01, from which new moons are counted. */
	private static final double NEW_MOON_EPOCH = 2415021.076998695;

	/** Julian day number of a Gregorian (or, before 1582-10-15, Julian) calendar date. */
	static int jdFromDate(int dd, int mm, int yy) {
		int a = (14 - mm) / 12;
		int y = yy + 4800 - a;
		int m = mm + 12 * a - 3;
		int jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
		if (jd < 2299161) {
			jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083;
		}
		return jd;
	}

	/** Day number of the k-th new moon after the epoch, in local time. */
	static int getNewMoonDay(int k) {
		double t = k / 1236.85;
		double t2 = t * t;
		double t3 = t2 * t;
		double dr = Math.PI / 180;
		double jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3
				+ 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * dr);
		double m = 359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3;
		double mpr = 306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3;
		double f = 21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3;
		double c1 = (0.1734 - 0.000393 * t) * Math.sin(m * dr) + 0.0021 * Math.sin(2 * dr * m)
				- 0.4068 * Math.sin(mpr * dr) + 0.0161 * Math.sin(dr * 2 * mpr) - 0.0004 * Math.sin(dr * 3 * mpr)
				+ 0.0104 * Math.sin(dr * 2 * f) - 0.0051 * Math.sin(dr * (m + mpr))
				- 0.0074 * Math.sin(dr * (m - mpr)) + 0.0004 * Math.sin(dr * (2 * f + m))
				- 0.0004 * Math.sin(dr * (2 * f - m)) - 0.0006 * Math.sin(dr * (2 * f + mpr))
				+ 0.0010 * Math.sin(dr * (2 * f - mpr)) + 0.0005 * Math.sin(dr * (2 * mpr + m));
		double deltaT = t < -11 ? 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3
				: -0.000278 + 0.000265 * t + 0.000262 * t2;
		return (int) Math.floor(jd1 + c1 - deltaT + 0.5 + TIME_ZONE / 24);
	}

	/** The sun's ecliptic longitude, in radians from 0 to 2 pi, at julian date jdn. */
	static double sunLongitude(double jdn) {
		double t = (jdn - 2451545.0) / 36525;
		double t2 = t * t;
		double dr = Math.PI / 180;
		double m = 357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2;
		double l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2;
		double dl = (1.914600 - 0.004817 * t - 0.000014 * t2) * Math.sin(dr * m)
				+ (0.019993 - 0.000101 * t) * Math.sin(dr * 2 * m) + 0.000290 * Math.sin(dr * 3 * m);
		double l = (l0 + dl) * dr;
		return l - Math.PI * 2 * Math.floor(l / (Math.PI * 2));
	}

	/** Which of the 12 major-term sectors (30 degrees each) the sun is in at the local midnight that starts the day. */
	private static int getSunSector(int dayNumber) {
		return (int) Math.floor(sunLongitude(dayNumber - 0.5 - TIME_ZONE / 24) / Math.PI * 6);
	}

	/** Day number of the first day of the lunar 11th month (the one holding the winter solstice) of year yy. */
	private static int getLunarMonth11(int yy) {
		int k = (int) Math.floor((jdFromDate(31, 12, yy) - 2415021) / SYNODIC_MONTH);
		int nm = getNewMoonDay(k);
		if (getSunSector(nm) >= 9) {
			nm = getNewMoonDay(k - 1);
		}
		return nm;
	}

	/** Months after the 11th month a11 until the first month with no major term: the leap month. */
	private static int getLeapMonthOffset(int a11) {
		int k = (int) Math.floor((a11 - NEW_MOON_EPOCH) / SYNODIC_MONTH + 0.5);
		int i = 1;
		int arc = getSunSector(getNewMoonDay(k + i));
		int last;
		do {
			last = arc;
			i++;
			arc = getSunSector(getNewMoonDay(k + i));
		} while (arc != last && i < 14);
		return i - 1;
	}

	/** The lunar date of a solar day (month 1 to 12), with its leap flag and julian day number. */
	public static LunarDate getLunarDate(int dd, int mm, int yy) {
		int dayNumber = jdFromDate(dd, mm, yy);
		int k = (int) Math.floor((dayNumber - NEW_MOON_EPOCH) / SYNODIC_MONTH);
		int monthStart = getNewMoonDay(k + 1);
		if (monthStart > dayNumber) {
			monthStart = getNewMoonDay(k);
		}
		int a11 = getLunarMonth11(yy);
		int b11 = a11;
		int lunarYear;
		if (a11 >= monthStart) {
			lunarYear = yy;
			a11 = getLunarMonth11(yy - 1);
		} else {
			lunarYear = yy + 1;
			b11 = getLunarMonth11(yy + 1);
		}
		int diff = (monthStart - a11) / 29;
		int lunarMonth = diff + 11;
		int leap = 0;
		if (b11 - a11 > 365) {
			int leapOffset = getLeapMonthOffset(a11);
			if (diff >= leapOffset) {
				lunarMonth = diff + 10;
				if (diff == leapOffset) {
					leap = 1;
				}
			}
		}
		if (lunarMonth > 12) {
			lunarMonth -= 12;
		}
		if (lunarMonth >= 11 && diff < 4) {
			lunarYear -= 1;
		}
		return new LunarDate(dayNumber - monthStart + 1, lunarMonth, lunarYear, leap, dayNumber);
	}

	/** Can-chi of the two-hour period holding hour (0 to 23) of day jd; from 23 o'clock it is the next day's Tý. */
	public static String getHourInCanchi(int jd, int hour) {
		int period = (hour + 1) / 2;
		return CAN[((jd - 1) * 2 + period) % 10] + " " + CHI[period % 12];
	}

	/** The solar term that has begun by the end of day jd. */
	public static String getTietKhi(int jd) {
		return TIET_KHI[(int) Math.floor(sunLongitude(jd + 0.5 - TIME_ZONE / 24) / Math.PI * 12)];
	}

	/** The name of a Calendar.DAY_OF_WEEK value, 1 (Sunday) to 7. */
	public static String getDayOfWeek(Context context, int dayOfWeek) {
		return context.getResources().getStringArray(R.array.day_of_week)[dayOfWeek - 1];
	}

	/** The window background for the time of day: day from 6 to 18 o'clock, else night. */
	public static int getBackgroundResource(Context context) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour >= 6 && hour < 18 ? R.drawable.bg_day : R.drawable.bg_night;
	}

	/** Accents folded, lower case, without spaces: "Thành phố Hà Nội" gives "thanhphohanoi". */
	public static String getVNString(String s) {
		return SearchHelper.rename(s).toLowerCase().replace(" ", "");
	}
}
