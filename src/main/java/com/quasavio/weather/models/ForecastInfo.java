/*
 * Holds one day's forecast as a condition code with low and high temperatures. The no-argument
 * constructor yields a placeholder entry that the detail screen shows as "?" temperatures.
 */
package com.quasavio.weather.models;

public class ForecastInfo{
	private int conditionCode;
	private int	lowTemp;
	private int	highTemp;
	
	public ForecastInfo(int conditionCode, int lowTemp, int hightTemp) {
		super();
		this.conditionCode = conditionCode;
		this.lowTemp = lowTemp;
		this.highTemp = hightTemp;
	}
	
	public ForecastInfo(){
		// Placeholder values: -273 is the threshold setTempRange in ForecastDetailActivity uses to
		// print "?" (a temperature must be above -273 to print), so a default entry shows "? - ?".
		conditionCode = 3200;
		lowTemp = -273;
		highTemp = -273;
	}

	public int getConditionCode() {
		return conditionCode;
	}
	public void setConditionCode(int conditionCode) {
		this.conditionCode = conditionCode;
	}
	public int getLowTemp() {
		return lowTemp;
	}
	public void setLowTemp(int lowTemp) {
		this.lowTemp = lowTemp;
	}
	public int getHighTemp() {
		return highTemp;
	}
	public void setHightTemp(int hightTemp) {
		this.highTemp = hightTemp;
	}
	
	@Override
	public String toString() {
		// Semicolon-joined fields, e.g. a default entry gives "3200;-273;-273".
		return conditionCode + ";" + lowTemp + ";" + highTemp;
	}
	
	
}
