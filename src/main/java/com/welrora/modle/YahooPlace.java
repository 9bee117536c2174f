/*
 * Holds a place's woeid and name, set once in the constructor; ListPreCity reads the woeid of the
 * first result.
 */
package com.welrora.modle;

/**
 * 地点搜索返回的一个地点（Where ID 与名称）
 */
public class YahooPlace {
	private String woeid;
	private String name;

	public YahooPlace(String woeid, String name) {
		this.woeid = woeid;
		this.name = name;
	}
	public String getWoeid() {
		return woeid;
	}
	public String getName() {
		return name;
	}
}
