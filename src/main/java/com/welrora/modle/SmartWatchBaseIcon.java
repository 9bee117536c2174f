/*
 * Pairs two int values for one app-list icon. Both fields are public, so callers can read them
 * directly as well as through the accessors.
 */
package com.welrora.modle;

/**
 * 智能手表app列表项图标
 * 
 */
public class SmartWatchBaseIcon {
	public int baseiconname;// 图标id
	/**
	 * This is an int, not a URL string, so whatever number the caller supplies is stored
	 * unchanged.
	 */
	public int baseiconurl;//图片资源地址

	public SmartWatchBaseIcon(int baseiconname, int baseiconurl) {
		super();
		this.baseiconname = baseiconname;
		this.baseiconurl = baseiconurl;
	}

	public int getBaseiconname() {
		return baseiconname;
	}

	public void setBaseiconname(int baseiconname) {
		this.baseiconname = baseiconname;
	}

	public int getBaseiconurl() {
		return baseiconurl;
	}

	public void setBaseiconurl(int baseiconurl) {
		this.baseiconurl = baseiconurl;
	}

}
