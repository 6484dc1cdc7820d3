/*
 * Carries only a result flag and a message, both starting as empty strings. The getters return ""
 * until a setter changes them.
 */
package com.zenrebex.pojo;

public class PojoTakePledge {
public PojoTakePledge(){}
	
	private String _resultflag = "";
	private String message = "";
	public String getMessage() {
		return message;
	}
	public String get_resultflag() {
		return _resultflag;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void set_resultflag(String _resultflag) {
		this._resultflag = _resultflag;
	}

}
