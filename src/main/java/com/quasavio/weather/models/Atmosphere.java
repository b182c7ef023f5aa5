package com.quasavio.weather.models;

/** The atmosphere now: relative humidity in percent. */
public class Atmosphere {
	private int humidity;

	public int getHumidity() {
		return humidity;
	}
}
