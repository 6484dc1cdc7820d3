/*
 * Holds a result flag, a message and an untyped list. Both strings start empty and the list starts
 * empty, so fresh instances never return null until a setter passes null.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;
import java.util.List;

public class PojoRatingRankingNode {
	public PojoRatingRankingNode(){}
	
	private String _resultflag = "";
	private String message = "";

	/**
	 * Returns the field named node. The accessor pair is named detail while the field is node, and
	 * JSON parsed by field name would use the key "node".
	 */
	public List<Object> getDetail() {
		return node;
	}

	public void setDetail(List<Object> node) {
		this.node = node;
	}

	/**
	 * Elements are plain Object, so each caller must check and cast their types itself.
	 */
	private List<Object> node = new ArrayList<Object>();

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String get_resultflag() {
		return _resultflag;
	}

	public void set_resultflag(String _resultflag) {
		this._resultflag = _resultflag;
	}
}
