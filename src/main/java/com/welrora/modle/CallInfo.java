/*
 * Holds one call-log row in package-visible fields that setters fill. No field is checked or
 * converted. _duration and _new have setters but no getters, so they are read back only through
 * toString.
 */
package com.welrora.modle;

/**
 * One call-log row as sent to the watch.
 */
public class CallInfo {
	int _id;
	String _number;
	String _date;
	String _duration;
	String _new;
	String _name;
	int _type;

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String get_number() {
		return _number;
	}
	public void set_number(String _number) {
		this._number = _number;
	}
	public String get_date() {
		return _date;
	}
	public void set_date(String _date) {
		this._date = _date;
	}
	public void set_duration(String _duration) {
		this._duration = _duration;
	}
	public void set_new(String _new) {
		this._new = _new;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public int get_type() {
		return _type;
	}
	public void set_type(int _type) {
		this._type = _type;
	}

	/**
	 * Prints every field, including _duration and _new, so one log line shows the whole row.
	 */
	@Override
	public String toString() {
		return "CallInfo [_id=" + _id + ", _number=" + _number + ", _date="
				+ _date + ", _duration=" + _duration + ", _new=" + _new
				+ ", _name=" + _name + ", _type=" + _type + "]";
	}
}
