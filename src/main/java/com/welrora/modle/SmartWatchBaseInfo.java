/*
 * Holds an app-list entry's type id and three int flags for enabled, notify and new-event
 * settings. It has an empty and a full constructor and an accessor pair per field. The flags are
 * plain ints, and this class does not restrict them to 0 or 1.
 */
package com.welrora.modle;

/**
 * @Description: 智能手表app列表项基本信息
 * 
 */
public class SmartWatchBaseInfo {
	private String appTypeId;// app类型
	/**
	 * The stored int is returned exactly as set, so what each value means is decided by the
	 * callers.
	 */
	private int appIsEnable;// 是否启用
	private int appIsNotify;// 是否接收通知
	private int appIsNewEvent;// 是否新事件

	public SmartWatchBaseInfo(String appTypeId, int appIsEnable,
			int appIsNotify, int appIsNewEvent) {
		super();
		this.appTypeId = appTypeId;
		this.appIsEnable = appIsEnable;
		this.appIsNotify = appIsNotify;
		this.appIsNewEvent = appIsNewEvent;
	}

	/**
	 * Leaves appTypeId null and all three flags at 0.
	 */
	public SmartWatchBaseInfo() {
	}

	public String getAppTypeId() {
		return appTypeId;
	}

	public void setAppTypeId(String appTypeId) {
		this.appTypeId = appTypeId;
	}

	public int getAppIsEnable() {
		return appIsEnable;
	}

	public void setAppIsEnable(int appIsEnable) {
		this.appIsEnable = appIsEnable;
	}

	public int getAppIsNotify() {
		return appIsNotify;
	}

	public void setAppIsNotify(int appIsNotify) {
		this.appIsNotify = appIsNotify;
	}

	public int getAppIsNewEvent() {
		return appIsNewEvent;
	}

	public void setAppIsNewEvent(int appIsNewEvent) {
		this.appIsNewEvent = appIsNewEvent;
	}

}
