/*
 * Holds a result flag and a list of PojoStateListDetail entries. The list starts empty and is
 * exposed through statelist-named accessors.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;

public class PojoStateDistrictList {
	private String _resultflag = "";
	private ArrayList<PojoStateListDetail> list = new ArrayList<PojoStateListDetail>();

	/**
	 * Returns the field named list, which is the name a field-based JSON mapping would use. The
	 * accessors are named after statelist instead.
	 */
	public ArrayList<PojoStateListDetail> getStatelist() {
		return list;
	}

	public String get_resultflag() {
		return _resultflag;
	}

	public void setStatelist(ArrayList<PojoStateListDetail> StateList) {
		this.list = StateList;
	}

	public void set_resultflag(String _resultflag) {
		this._resultflag = _resultflag;
	}

}
