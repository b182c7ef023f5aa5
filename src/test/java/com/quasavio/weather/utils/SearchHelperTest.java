/*
 * Checks accent folding: rename lowercases the first letter, while getCity keeps capitals,
 * including on a helper built from an empty name.
 */
package com.quasavio.weather.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SearchHelperTest {
	@Test
	public void foldsAccentsAndKeepsPlainCapitals() {
		assertEquals("da Nang", SearchHelper.rename("Đà Nẵng"));
		assertEquals("yen Bai", SearchHelper.rename("Yên Bái"));
		assertEquals("Ho Chi Minh", new SearchHelper("Hồ Chí Minh").getCity());
		assertEquals("Quang Tri", new SearchHelper("").getCity("Quảng Trị"));
	}
}
