/*
 * Holds one message row in package-visible fields filled through setters, with most values kept as
 * text. No field is validated. thread_id, status and type have setters but no getters, so toString
 * is the only place they are read back.
 */
package com.welrora.modle;

/**
 * One SMS (or forwarded notification) as sent to the watch.
 */
public class MsgInfo {
	/**
	 * Set by callers and returned unchanged; MsgInfo assigns no ids of its own.
	 */
	int id;
	String thread_id;
	String address;
	String person;
	String read;
	String date;
	String status;
	int type;
	String body;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setThread_id(String thread_id) {
		this.thread_id = thread_id;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPerson() {
		return person;
	}
	public void setPerson(String person) {
		this.person = person;
	}
	public String getRead() {
		return read;
	}
	public void setRead(String read) {
		this.read = read;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Includes the setter-only fields thread_id, status and type, so a log line shows the whole
	 * message.
	 */
	@Override
	public String toString() {
		return "MsgInfo [id=" + id + ", thread_id=" + thread_id + ", address="
				+ address + ", person=" + person + ", read=" + read + ", date="
				+ date + ", status=" + status + ", type=" + type + ", body="
				+ body + "]";
	}
}
