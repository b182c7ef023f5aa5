package com.quasavio.weather.models;

/** One forecast day: its condition code and its low and high in Celsius. */
public class WeatherForecast {
	private int code;
	private int low;
	private int high;

	public int getCode() {
		return code;
	}

	public int getLow() {
		return low;
	}

	public int getHigh() {
		return high;
	}
}
