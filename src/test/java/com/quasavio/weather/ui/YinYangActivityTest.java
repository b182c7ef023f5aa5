/*
 * Builds the lunar-calendar screen with the local hour fixed at 15. It compares each text view
 * with what DateUtils and LunarDate compute for today, so the test checks the screen's wiring
 * rather than the calendar math. The time zone is put back after each test.
 */
package com.quasavio.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quasavio.weather.R;
import com.quasavio.weather.TimeZones;
import com.quasavio.weather.utils.DateUtils;
import com.quasavio.weather.utils.LunarDate;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YinYangActivityTest {
	@After
	public void tearDown() {
		TimeZones.restore();
	}

	private static String text(YinYangActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTodayAndTheAfternoonHour() {
		// Set before the activity is built, so the hour the screen reads is 15.
		TimeZones.setLocalHour(15);
		YinYangActivity activity = Robolectric.buildActivity(YinYangActivity.class).setup().get();
		Calendar now = Calendar.getInstance();
		// Calendar months count from 0, hence the +1.
		LunarDate today = DateUtils.getLunarDate(now.get(Calendar.DATE), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));

		String hour = text(activity, R.id.txtLunarYinYangHour);
		assertEquals("Giờ " + DateUtils.getHourInCanchi(today.getJuliusDay(), 15), hour);
		// 15:00 lies in the Thân hour whatever the day's stem, so the name must end with it.
		assertTrue(hour.endsWith(" Thân"));
		assertEquals("" + now.get(Calendar.DATE), text(activity, R.id.txtSolarDayInfo));
		assertEquals("" + today.getDay(), text(activity, R.id.txtLunarDay));
		assertEquals(today.getMonthName(activity), text(activity, R.id.txtLunarMonth));
		assertEquals("Ngày " + today.dayInCanchi(), text(activity, R.id.txtLunarYinYangDay));
		assertEquals("Năm " + today.yearInCanchi(), text(activity, R.id.txtLunarYinYangYear));
		assertEquals("Tiết " + DateUtils.getTietKhi(today.getJuliusDay()), text(activity, R.id.txtSubSeasonPeriod));
		assertEquals(DateUtils.getDayOfWeek(activity, now.get(Calendar.DAY_OF_WEEK)), text(activity, R.id.txtDayOfWeek));
		assertTrue(text(activity, R.id.txtGoodHours).startsWith("Giờ hoàng đạo: "));
		// Only checks that some quotation is shown, not which one.
		assertTrue(text(activity, R.id.txtQuotation).length() > 0);
	}
}
