/*
 * Holds one calendar event in package-visible String fields that callers fill through setters. No
 * value is parsed, compared or converted here, so dtstart, dtend, count and countnum keep whatever
 * text the caller stored. Callers must parse them if they need numbers or times. calendar_id can
 * be set but has no getter, so it is read back only through toString. An unset field stays null
 * and prints as "null".
 */
package com.welrora.modle;

/**
 * One calendar event as sent to the watch. Every field is a String, as the callers store them.
 */
public class ScheduleInfo_a {
	/**
	 * Every field starts null. A caller that reads a getter before the matching setter gets null,
	 * not an empty string.
	 */
	String eventid;
	String calendar_id;
	String title;
	String description;
	String dtstart;
	String dtend;
	String state;
	String state2;
	String dtstartcall;
	String count;
	String countnum;

	public String getEventid() {
		return eventid;
	}
	public void setEventid(String eventid) {
		this.eventid = eventid;
	}
	/**
	 * The only field with no getter; its value leaves the object only in toString.
	 */
	public void setCalendar_id(String calendar_id) {
		this.calendar_id = calendar_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDtstart() {
		return dtstart;
	}
	public void setDtstart(String dtstart) {
		this.dtstart = dtstart;
	}
	public String getDtend() {
		return dtend;
	}
	public void setDtend(String dtend) {
		this.dtend = dtend;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getState2() {
		return state2;
	}
	public void setState2(String state2) {
		this.state2 = state2;
	}
	public String getDtstartcall() {
		return dtstartcall;
	}
	public void setDtstartcall(String dtstartcall) {
		this.dtstartcall = dtstartcall;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCountnum() {
		return countnum;
	}
	public void setCountnum(String countnum) {
		this.countnum = countnum;
	}

	/**
	 * Lists all eleven fields in declaration order, so one log line shows the full event,
	 * including calendar_id.
	 */
	@Override
	public String toString() {
		return "ScheduleInfo_a [eventid=" + eventid + ", calendar_id="
				+ calendar_id + ", title=" + title + ", description="
				+ description + ", dtstart=" + dtstart + ", dtend=" + dtend
				+ ", state=" + state + ", state2=" + state2 + ", dtstartcall="
				+ dtstartcall + ", count=" + count + ", countnum=" + countnum
				+ "]";
	}
}
