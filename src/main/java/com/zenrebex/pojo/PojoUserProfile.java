/*
 * Holds a user's profile summary and timeline: result flag, message, total count, user id, name,
 * image, efort, activity count, an is_image flag and a list of PojoUserTimeline entries. Every
 * string starts as "" and the list starts empty, so the getters return non-null values until a
 * setter passes null. The fields use underscore names with no annotations, so any field-based JSON
 * mapping uses those names as its keys.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;

public class PojoUserProfile {
	public PojoUserProfile() {
	}

	private String _resultflag = "";
	private String message = "";
	/**
	 * The total count is a String, kept separately from usertimeline.size(), and nothing here
	 * keeps the two in step.
	 */
	private String _totalcount = "";
	private String userid = "";
	private String name = "";
	private String image = "";
	/**
	 * The name efort is used as written by the field, the getter and the setter. Any key matched
	 * by field name is "efort".
	 */
	private String efort = "";
	private String activity_count = "";
	private String is_image = "";
	/**
	 * The type is the concrete ArrayList, so the setter accepts only an ArrayList. The list is
	 * returned and stored by reference.
	 */
	private ArrayList<PojoUserTimeline> usertimeline = new ArrayList<PojoUserTimeline>();

	/**
	 * The accessor pair is named Activity but reads and writes activity_count.
	 */
	public String getActivity() {
		return activity_count;
	}

	public String getEfort() {
		return efort;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Returns is_image as a raw string, so callers decide how to read it, for example by comparing
	 * it with a known value.
	 */
	public String getIsimage() {
		return is_image;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public String getUserid() {
		return userid;
	}

	/**
	 * Returns the live list, so adding entries here changes this profile.
	 */
	public ArrayList<PojoUserTimeline> getUsertimeline() {
		return usertimeline;
	}

	public String get_resultflag() {
		return _resultflag;
	}

	public String get_totalcount() {
		return _totalcount;
	}

	public void setActivity(String _activity_count) {
		this.activity_count = _activity_count;
	}

	public void setEfort(String _efort) {
		this.efort = _efort;
	}

	public void setImage(String _image) {
		this.image = _image;
	}

	public void setIsimage(String _is_image) {
		this.is_image = _is_image;
	}

	public void setMessage(String _message) {
		this.message = _message;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public void setUserid(String _userid) {
		this.userid = _userid;
	}

	public void setUsertimeline(ArrayList<PojoUserTimeline> timeline) {
		this.usertimeline = timeline;
	}

	public void set_resultflag(String _resultflag) {
		this._resultflag = _resultflag;
	}

	public void set_totalcount(String _totalcount) {
		this._totalcount = _totalcount;
	}

}
