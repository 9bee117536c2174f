/*
 * Holds one weather row for the watch as four strings: weekname, weathersate, mhigh and mlow. It
 * offers an empty constructor and a full constructor, plus a getter and a setter for each field.
 */
package com.welrora.modle;

/**
 * 智能手表显示天气信息的用的实体类
 *
 */
public class SmarWatchWeatherInfoFive {
	private String weekname;// 星期
	private String weathersate;//天气状况
	private String mhigh;//摄氏度
	private String mlow;
	/**
	 * Leaves all four fields null.
	 */
	public SmarWatchWeatherInfoFive() {
	}
	/**
	 * Arguments follow the field order and are stored as given, with no parsing, so the unit and
	 * format of mhigh and mlow are up to the caller.
	 */
	public SmarWatchWeatherInfoFive(String weekname, String weathersate,
			String mhigh, String mlow) {
		super();
		this.weekname = weekname;
		this.weathersate = weathersate;
		this.mhigh = mhigh;
		this.mlow = mlow;
	}
	public String getWeekname() {
		return weekname;
	}
	public void setWeekname(String weekname) {
		this.weekname = weekname;
	}
	public String getWeathersate() {
		return weathersate;
	}
	public void setWeathersate(String weathersate) {
		this.weathersate = weathersate;
	}
	public String getMhigh() {
		return mhigh;
	}
	public void setMhigh(String mhigh) {
		this.mhigh = mhigh;
	}
	public String getMlow() {
		return mlow;
	}
	public void setMlow(String mlow) {
		this.mlow = mlow;
	}
	
}
