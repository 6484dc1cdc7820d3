/*
 * Holds a result flag, a message and a list of PojoInvitedListDetail entries, each starting empty.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;
import java.util.List;

public class PojoInvitedList {

    private String _resultflag = "";
    /**
     * The accessors call this list InvitedListDetails, but the field itself is named detail, so a
     * mapper binding by field name reads it from a detail key.
     */
    private List<PojoInvitedListDetail> detail = new ArrayList<>();
    private String message = "";

    public List<PojoInvitedListDetail> getInvitedListDetails() {
        return detail;
    }

    public String getMessage() {
        return message;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setInvitedListDetails(List<PojoInvitedListDetail> detail) {
        this.detail = detail;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }
}
