/*
 * Carries nine String fields for one record, each with a getter and a setter. No field is parsed
 * or checked, so any number or time stored in one of these strings stays text until a caller
 * converts it.
 */
package com.welrora.modle;

public class GmailInfo {
	/**
	 * All nine fields are package-private, so other classes in com.welrora.modle can read or write
	 * them without going through the accessors.
	 */
	String gtime;
	String gsendadress;
	String greciveadress;
	String gcontents;
	String gnum;
	String gcounts;
	String gnumber;
	String gstate;
	String gstate2;
	
	/**
	 * Arguments map one-to-one onto the fields in declaration order, and none is checked for null.
	 */
	public GmailInfo(String gtime, String gsendadress, String greciveadress,
			String gcontents, String gnum, String gcounts, String gnumber,
			String gstate, String gstate2) {
		super();
		this.gtime = gtime;
		this.gsendadress = gsendadress;
		this.greciveadress = greciveadress;
		this.gcontents = gcontents;
		this.gnum = gnum;
		this.gcounts = gcounts;
		this.gnumber = gnumber;
		this.gstate = gstate;
		this.gstate2 = gstate2;
	}
	public String getGtime() {
		return gtime;
	}
	public void setGtime(String gtime) {
		this.gtime = gtime;
	}
	public String getGsendadress() {
		return gsendadress;
	}
	public void setGsendadress(String gsendadress) {
		this.gsendadress = gsendadress;
	}
	public String getGreciveadress() {
		return greciveadress;
	}
	public void setGreciveadress(String greciveadress) {
		this.greciveadress = greciveadress;
	}
	public String getGcontents() {
		return gcontents;
	}
	public void setGcontents(String gcontents) {
		this.gcontents = gcontents;
	}
	public String getGnum() {
		return gnum;
	}
	public void setGnum(String gnum) {
		this.gnum = gnum;
	}
	public String getGcounts() {
		return gcounts;
	}
	public void setGcounts(String gcounts) {
		this.gcounts = gcounts;
	}
	public String getGnumber() {
		return gnumber;
	}
	public void setGnumber(String gnumber) {
		this.gnumber = gnumber;
	}
	public String getGstate() {
		return gstate;
	}
	public void setGstate(String gstate) {
		this.gstate = gstate;
	}
	public String getGstate2() {
		return gstate2;
	}

	public void setGstate2(String gstate2) {
		this.gstate2 = gstate2;
	}

	/**
	 * Delegates to Object.toString, so it yields the class name and hash code rather than any
	 * field values, unlike CommunicateInfo.
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * The no-argument constructor leaves every field null until the setters fill them.
	 */
	public GmailInfo() {
		super();
	}

}
