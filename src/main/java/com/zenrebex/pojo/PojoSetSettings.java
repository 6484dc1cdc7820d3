/*
 * Holds user settings, namely a user id, a radius and a push-notification value, along with the
 * response's "_resultflag" and message. Gson maps them through the snake-case keys, and every
 * field is a String that stays null until set.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoSetSettings {
	public PojoSetSettings() {
	}

	@SerializedName("user_id")
	@Expose
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getPushNotification() {
		return pushNotification;
	}

	public void setPushNotification(String pushNotification) {
		this.pushNotification = pushNotification;
	}

	public String getResultflag() {
		return resultflag;
	}

	public void setResultflag(String resultflag) {
		this.resultflag = resultflag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The radius is a String with no unit or range check, so any numeric handling must happen in
	 * the caller.
	 */
	@SerializedName("radius")
	@Expose
	private String radius;
	/**
	 * The key is "push_notification". The value is stored as sent, with no conversion to boolean.
	 */
	@SerializedName("push_notification")
	@Expose
	private String pushNotification;
	@SerializedName("_resultflag")
	@Expose
	private String resultflag;
	@SerializedName("message")
	@Expose
	private String message;
}
