/*
 * Holds a result flag, a message and a list of PojoSbThemeDetail entries. All three start
 * non-null, as "", "" and an empty list.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;
import java.util.List;

public class PojoSbTheme {
	public PojoSbTheme() {
	}

	private String _resultflag = "";
	private String message = "";
	private List<PojoSbThemeDetail> detail = new ArrayList<PojoSbThemeDetail>();

	public String getMessage() {
		return message;
	}

	/**
	 * Returns the live detail list. Changes made by the caller are visible through this object.
	 */
	public List<PojoSbThemeDetail> getThemeDetails() {
		return detail;
	}

	public String get_resultflag() {
		return _resultflag;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setThemeDetails(List<PojoSbThemeDetail> detail) {
		this.detail = detail;
	}

	public void set_resultflag(String _resultflag) {
		this._resultflag = _resultflag;
	}

}
