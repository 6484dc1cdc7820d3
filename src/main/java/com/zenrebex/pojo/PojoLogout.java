/*
 * Same two-field shape as PojoInviteeDelete: a result flag and a message, each defaulting to an
 * empty string until set.
 */
package com.zenrebex.pojo;

public class PojoLogout {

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
