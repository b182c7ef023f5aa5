package com.quasavio.weather.models;

import java.util.List;

/** The weather server's answer, read by Gson. */
public class WeatherResponse {
	private List<Weather> data;

	public List<Weather> getData() {
		return data;
	}
}
