/*
 * Carries only a result flag and a message, both strings that start empty so an unset value reads
 * as "" rather than null.
 */
package com.zenrebex.pojo;

public class PojoInviteeDelete {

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
