/*
 * Holds a result flag and a list of PojoStateListDetail entries, both starting non-null.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;

public class PojoStateList {
	private String _resultflag = "";
	/**
	 * Unlike PojoStateDistrictList, the field itself is named statelist, so the two classes read
	 * the same entry type from different keys.
	 */
	private ArrayList<PojoStateListDetail> statelist = new ArrayList<PojoStateListDetail>();

	public ArrayList<PojoStateListDetail> getStatelist() {
		return statelist;
	}

	public String get_resultflag() {
		return _resultflag;
	}

	public void setStatelist(ArrayList<PojoStateListDetail> StateList) {
		this.statelist = StateList;
	}

	public void set_resultflag(String _resultflag) {
		this._resultflag = _resultflag;
	}

}
