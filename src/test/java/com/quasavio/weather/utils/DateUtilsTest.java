/*
 * Checks DateUtils against known dates. These cover lunar new year and its eve, the leap second
 * month of 2023, can-chi names for day, year and hour, solar-term boundaries, and the folding of
 * Vietnamese names.
 */
package com.quasavio.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateUtilsTest {
	/**
	 * Compares all four fields as one string, so a failure shows the whole date.
	 */
	private static void assertLunar(int d, int m, int y, int lunarDay, int lunarMonth, int lunarYear, int leap) {
		LunarDate date = DateUtils.getLunarDate(d, m, y);
		assertEquals(lunarDay + "/" + lunarMonth + "/" + lunarYear + " leap " + leap,
				date.getDay() + "/" + date.getMonth() + "/" + date.getYear() + " leap " + date.getLeap());
	}

	@Test
	public void newYearAndLeapMonth() {
		assertLunar(10, 2, 2024, 1, 1, 2024, 0);
		assertLunar(9, 2, 2024, 30, 12, 2023, 0);
		assertLunar(17, 2, 2026, 1, 1, 2026, 0);
		assertLunar(20, 2, 2023, 1, 2, 2023, 0);
		// 22/3/2023 begins the leap copy of month 2, flagged by leap 1.
		assertLunar(22, 3, 2023, 1, 2, 2023, 1);
		assertLunar(20, 4, 2023, 1, 3, 2023, 0);
	}

	@Test
	public void canChiOfDayYearAndHour() {
		LunarDate date = DateUtils.getLunarDate(1, 1, 2000);
		// 2451545 is the Julian day number of 1 January 2000.
		assertEquals(2451545, date.getJuliusDay());
		assertEquals("Mậu Ngọ", date.dayInCanchi());
		assertEquals("Giáp Thìn", DateUtils.getLunarDate(10, 2, 2024).yearInCanchi());
		// A Mau day starts with the Nham Ty hour; 15:00 is the Than hour.
		assertEquals("Nhâm Tý", DateUtils.getHourInCanchi(2451545, 0));
		assertEquals("Canh Thân", DateUtils.getHourInCanchi(2451545, 15));
		// Hour 23 already takes the next day's Tý hour, so its stem is Giáp, not the Nhâm of hour
		// 0.
		assertEquals("Giáp Tý", DateUtils.getHourInCanchi(2451545, 23));
	}

	@Test
	public void solarTerms() {
		int jd = DateUtils.getLunarDate(21, 12, 2024).getJuliusDay();
		// 21/12/2024 begins Đông chí; the day before is still Đại tuyết.
		assertEquals("Đại tuyết", DateUtils.getTietKhi(jd - 1));
		assertEquals("Đông chí", DateUtils.getTietKhi(jd));
		assertEquals("Xuân phân", DateUtils.getTietKhi(DateUtils.getLunarDate(20, 3, 2025).getJuliusDay()));
	}

	@Test
	public void provinceNameContainsItsCity() {
		// Folding lowercases and drops accents and spaces, so "hochiminh" is found inside the
		// folded province name.
		assertTrue(DateUtils.getVNString("Thành phố Hồ Chí Minh").contains(DateUtils.getVNString("hochiminh")));
		assertTrue(DateUtils.getVNString("Thành phố Hà Nội").contains(DateUtils.getVNString("hà nội")));
		assertEquals("thuathienhue", DateUtils.getVNString("Thừa Thiên Huế"));
	}
}
