package com.zenrebex.pojo;

import java.util.ArrayList;

/**
 * Response holder whose list field is named typeofbuilding, even though its accessors use the
 * Statelist name.
 */
public class PojoBuildingList {

    private String _resultflag = "";
    private ArrayList<PojoStateListDetail> typeofbuilding = new ArrayList<>();
    private String message = "";

    public String getMessage() {
        return message;
    }

    /**
     * This returns the live list, not a copy, so any change a caller makes shows up in this
     * object.
     */
    public ArrayList<PojoStateListDetail> getStatelist() {
        return typeofbuilding;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatelist(ArrayList<PojoStateListDetail> typeofbuilding) {
        this.typeofbuilding = typeofbuilding;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }

}
