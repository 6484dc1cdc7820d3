/*
 * Holds one invitee's id, name, email and mobile number. All four start as empty strings, so the
 * getters return "" rather than null until a setter stores null.
 */
package com.zenrebex.pojo;

public class PojoStartTheChallengeInviteesDetail {
	public PojoStartTheChallengeInviteesDetail() {
	}

	/**
	 * The field names use underscores and have no annotations. If the object is parsed from JSON,
	 * the keys must match these exact names, such as "invitee_id".
	 */
	private String invitee_id = "";
	private String invitee_name = "";
	private String invitee_email = "";
	private String invitee_mobnumber = "";

	public String getInvitee_email() {
		return invitee_email;
	}

	public String getInvitee_id() {
		return invitee_id;
	}

	public String getInvitee_mobnumber() {
		return invitee_mobnumber;
	}

	public String getInvitee_name() {
		return invitee_name;
	}

	/**
	 * Each setter names its parameter with a leading underscore. The parameter is stored
	 * unchanged, with no validation of its format.
	 */
	public void setInvitee_email(String _invitee_email) {
		this.invitee_email = _invitee_email;
	}

	public void setInvitee_id(String _invitee_id) {
		this.invitee_id = _invitee_id;
	}

	public void setInvitee_mobnumber(String _invitee_mobnumber) {
		this.invitee_mobnumber = _invitee_mobnumber;
	}

	public void setInvitee_name(String _invitee_name) {
		this.invitee_name = _invitee_name;
	}

}
