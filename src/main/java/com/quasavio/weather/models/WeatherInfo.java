package com.quasavio.weather.models;

/**
 * The weather last fetched, kept in preferences as Gson JSON. The temperature is stored in
 * Celsius; the forecast holds five days, each unknown until it is set.
 */
public class WeatherInfo {
	private String code;
	private String humidity;
	private String wind;
	private String temperature;
	private String text;
	private ForecastInfo[] forecast = { new ForecastInfo(), new ForecastInfo(), new ForecastInfo(),
			new ForecastInfo(), new ForecastInfo() };

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	/** The stored temperature; unit 1 is Celsius, the only unit the app shows. */
	public String getTemperature(int unit) {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ForecastInfo getForcastInfo(int day) {
		return forecast[day];
	}

	public void setForcastInfo(int day, ForecastInfo info) {
		forecast[day] = info;
	}
}
