/*
 * Groups an app type id with two further strings, KINDID and ALLCONTENTS, for one list entry. It
 * is a plain bean with no validation.
 */
package com.welrora.modle;

/**
 * @Description: 智能手表app列表项信息
 *
 */
public class SmartWatchListInfo {
	private String appTypeId;// app类型id
	private String KINDID;// 联系人信息。
	private String ALLCONTENTS;//消息
	/**
	 * The parameters differ from the fields only in the case of their first letter, so the two
	 * assignments below need no this prefix.
	 */
	public SmartWatchListInfo(String appTypeId, String kINDID,
			String aLLCONTENTS) {
		super();
		this.appTypeId = appTypeId;
		KINDID = kINDID;
		ALLCONTENTS = aLLCONTENTS;
	}
	/**
	 * All three fields start out null.
	 */
	public SmartWatchListInfo() {
	}
	public String getAppTypeId() {
		return appTypeId;
	}
	public void setAppTypeId(String appTypeId) {
		this.appTypeId = appTypeId;
	}
	public String getKINDID() {
		return KINDID;
	}
	public void setKINDID(String kINDID) {
		KINDID = kINDID;
	}
	public String getALLCONTENTS() {
		return ALLCONTENTS;
	}
	public void setALLCONTENTS(String aLLCONTENTS) {
		ALLCONTENTS = aLLCONTENTS;
	}
	
}
