/*
 * Holds one weather reading and stores the temperature in both scales when it arrives in Celsius.
 * getTemperature then picks a scale by number without converting again.
 */
package com.welrora.modle;

import com.welrora.util.WeatherDataModel;

import java.util.ArrayList;

/**
 * 智能手表显示的当前天气：温度、单位（"C"/"F"）、天气代号和未来几天的预报
 */
public class SmarWatchWeatherInfo {
	private String tempUnit;
	private String tempC;// 摄氏度
	private String tempF;// 华氏度
	private String code;
	private ArrayList<SmarWatchWeatherInfoFive> fiveDays;

	/**
	 * A Celsius temperature also gives the Fahrenheit one; a Fahrenheit temperature leaves the
	 * Celsius one null.
	 */
	public SmarWatchWeatherInfo(String tempUnit, String temp, String code,
			ArrayList<SmarWatchWeatherInfoFive> fiveDays) {
		this.tempUnit = tempUnit;
		// equals is case-sensitive: a lowercase "c" takes the Fahrenheit branch, and the value is
		// stored as Fahrenheit without conversion.
		if ("C".equals(tempUnit)) {
			this.tempC = temp;
			this.tempF = WeatherDataModel.convertC2F(temp);
		} else {
			// tempC stays null here. For example, after ("F", "70", ...), getTemperature(1)
			// returns null while getTemperature(2) returns "70".
			this.tempF = temp;
		}
		this.code = code;
		this.fiveDays = fiveDays;
	}
	public String getTempUnit() {
		return tempUnit;
	}
	/**
	 * 1 gives Celsius, any other type Fahrenheit.
	 */
	public String getTemperature(int type) {
		return type == 1 ? tempC : tempF;
	}
	public String getCode() {
		return code;
	}
	public ArrayList<SmarWatchWeatherInfoFive> getFiveDays() {
		return fiveDays;
	}
}
