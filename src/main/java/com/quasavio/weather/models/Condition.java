package com.quasavio.weather.models;

/** The condition now: its code, temperature in Celsius and text. */
public class Condition {
	private int code;
	private int temp;
	private String text;

	public int getCode() {
		return code;
	}

	public int getTemp() {
		return temp;
	}

	public String getText() {
		return text;
	}
}
