package com.quasavio.weather.models;

import java.util.List;

/** One place's weather in the server's answer: now, and the days ahead. */
public class Weather {
	private Condition condition;
	private Atmosphere atmosphere;
	private Wind wind;
	private List<WeatherForecast> forecast;

	public Condition getCondition() {
		return condition;
	}

	public Atmosphere getAtmosphere() {
		return atmosphere;
	}

	public Wind getWind() {
		return wind;
	}

	public List<WeatherForecast> getForecast() {
		return forecast;
	}
}
