/*
 * Holds one contact's display name, up to three phone numbers, one attribute string and a photo
 * bitmap as a plain mutable bean. Each field is filled either by the full constructor or by its
 * setter, and nothing here checks or copies the values it is given.
 */
package com.welrora.modle;

import android.graphics.Bitmap;

/**
 * @Description: 联系人实体类
 */
public class CommunicateInfo {
	String display_name;//联系人名字
	String p_number1;//联系人号码1
	String p_number2;//联系人号码2
	String p_number3;//联系人号码3
	/**
	 * One attribute string for the whole contact, not one per number.
	 */
	String p_attri;//联系人号码对应的属性
	Bitmap contactPhoto;

	public CommunicateInfo() {
	}

	/**
	 * The photo argument comes before the attribute here, which is not the order the fields are
	 * declared in.
	 */
	public CommunicateInfo(String display_name, String p_number1,
			String p_number2, String p_number3, Bitmap contactPhoto,String p_attri) {
		super();
		this.display_name = display_name;
		this.p_number1 = p_number1;
		this.p_number2 = p_number2;
		this.p_number3 = p_number3;
		this.contactPhoto = contactPhoto;
		this.p_attri=p_attri;
	}

	public String getDisplay_name() {
		return display_name;
	}
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	public String getP_number1() {
		return p_number1;
	}
	public void setP_number1(String p_number1) {
		this.p_number1 = p_number1;
	}
	public String getP_number2() {
		return p_number2;
	}
	public void setP_number2(String p_number2) {
		this.p_number2 = p_number2;
	}
	public String getP_number3() {
		return p_number3;
	}
	public void setP_number3(String p_number3) {
		this.p_number3 = p_number3;
	}
	
	public Bitmap getContactPhoto() {
		return contactPhoto;
	}

	public void setContactPhoto(Bitmap contactPhoto) {
		this.contactPhoto = contactPhoto;
	}

	public String getP_attri() {
		return p_attri;
	}

	public void setP_attri(String p_attri) {
		this.p_attri = p_attri;
	}

	@Override
	public String toString() {
		// The bitmap appears through its own toString, not as its pixel data.
		return "CommunicateInfo [display_name=" + display_name + ", p_number1="
				+ p_number1 + ", p_number2=" + p_number2 + ", p_number3="
				+ p_number3 + ", p_attri=" + p_attri + ",contactPhoto="
				+ contactPhoto + "]";
	}

}
