/*
 * Holds one nid and title pair, with both values starting as empty strings.
 */
package com.zenrebex.pojo;

public class PojoSbThemeDetail {

	public PojoSbThemeDetail() {
	}

	private String nid = "";
	private String title = "";

	/**
	 * The accessors use upper-case NID while the field is lowercase nid.
	 */
	public String getNID() {
		return nid;
	}

	public String getTitle() {
		return title;
	}

	public void setNID(String nid) {
		this.nid = nid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
