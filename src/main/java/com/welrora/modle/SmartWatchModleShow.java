/*
 * Describes one app entry: an int id, an app id string, a display name, and int flags for the
 * default pop-up setting, visibility in three settings lists, and the default enable state. It
 * implements Serializable, and every field is a primitive or a String, so the whole object can go
 * through Java serialization.
 */
package com.welrora.modle;

import java.io.Serializable;

/**
 * @Description: app列表项内容
 */
public class SmartWatchModleShow implements Serializable {
	private int id;
	private String appId;//app在通知里归属类别标识
	private String appName;//app应用名称
	private int appIsPai;//软件默认是否可POP-UP
	private int appModeSetShow;//是否在APP管理列表显示
	private int appModeNotifyShow;//是否在通知设置列表显示
	private int appModeNewEventShow;//是否在新事件设置列表显示
	/**
	 * The seven-argument constructor does not set this field, so it stays 0 unless
	 * setAppDefaultIsEnable is called.
	 */
	private int appDefaultIsEnable;// app是否启用

	/**
	 * Takes the first seven fields in declaration order and leaves appDefaultIsEnable at its
	 * default value.
	 */
	public SmartWatchModleShow(int id, String appId, String appName, int appIsPai,
							   int appModeSetShow, int appModeNotifyShow, int appModeNewEventShow) {
		super();
		this.id = id;
		this.appId = appId;
		this.appName = appName;
		this.appIsPai = appIsPai;
		this.appModeSetShow = appModeSetShow;
		this.appModeNotifyShow = appModeNotifyShow;
		this.appModeNewEventShow = appModeNewEventShow;
	}

	/**
	 * Strings start null and ints start at 0.
	 */
	public SmartWatchModleShow() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getAppIsPai() {
		return appIsPai;
	}

	public void setAppIsPai(int appIsPai) {
		this.appIsPai = appIsPai;
	}

	public int getAppModeSetShow() {
		return appModeSetShow;
	}

	public void setAppModeSetShow(int appModeSetShow) {
		this.appModeSetShow = appModeSetShow;
	}

	public int getAppModeNotifyShow() {
		return appModeNotifyShow;
	}

	public void setAppModeNotifyShow(int appModeNotifyShow) {
		this.appModeNotifyShow = appModeNotifyShow;
	}

	public int getAppModeNewEventShow() {
		return appModeNewEventShow;
	}

	public void setAppModeNewEventShow(int appModeNewEventShow) {
		this.appModeNewEventShow = appModeNewEventShow;
	}

	public int getAppDefaultIsEnable() {
		return appDefaultIsEnable;
	}

	public void setAppDefaultIsEnable(int appDefaultIsEnable) {
		this.appDefaultIsEnable = appDefaultIsEnable;
	}

}
