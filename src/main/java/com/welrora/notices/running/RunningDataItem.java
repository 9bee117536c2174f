/*
 * Holds one day's record exactly as received, with no conversion or checking. All values start at
 * 0 or null until set.
 */
package com.welrora.notices.running;

/**
 * One day's running record as the watch sends it; the date is yyyyMMdd.
 */
public class RunningDataItem {
	/**
	 * Because the date is yyyyMMdd, plain text order is also date order.
	 */
	private String date;
	/**
	 * Stored as the whole numbers received; no units are applied here.
	 */
	private int steps;
	private int calories;
	private int distance;
	private int timelen;
	private String devicename;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getTimelen() {
		return timelen;
	}

	public void setTimelen(int timelen) {
		this.timelen = timelen;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
}
