/*
 * Holds one SMS row that is fixed at construction, apart from the body. Copies come from clone.
 */
package com.welrora.service;

/**
 * One SMS row read by SmsContent. The date is the provider's milliseconds as text.
 */
public class SmsInfo implements Cloneable {
	private int dbId;
	private String phoneNumber;
	private String name;
	private String smsbody;
	private String date;
	private int type;

	public SmsInfo(int dbId, String phoneNumber, String name, String smsbody, String date, int type) {
		this.dbId = dbId;
		this.phoneNumber = phoneNumber;
		this.name = name;
		this.smsbody = smsbody;
		this.date = date;
		this.type = type;
	}

	public int getDbId() {
		return dbId;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public String getName() {
		return name;
	}
	public String getSmsbody() {
		return smsbody;
	}
	/**
	 * The only mutable field, so a clone can carry a different body without changing the original.
	 */
	public void setSmsbody(String smsbody) {
		this.smsbody = smsbody;
	}
	public String getDate() {
		return date;
	}
	public int getType() {
		return type;
	}

	/**
	 * Object.clone makes a shallow copy; the String fields are shared, which is harmless because
	 * Strings cannot change.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
