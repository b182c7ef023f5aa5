package com.quasavio.weather.models;

/** The wind now: its speed in km/h. */
public class Wind {
	private int speed;

	public int getSpeed() {
		return speed;
	}
}
