/*
 * Carries a result flag, a message and a list of PojoStateListDetail entries, all defaulting to
 * empty values so the getters return "" or an empty list rather than null until something replaces
 * them.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;

/**
 * Response holder for the list of building types, in its typeofbuilding field.
 */
public class PojoBuildingList {

    private String _resultflag = "";
    private ArrayList<PojoStateListDetail> typeofbuilding = new ArrayList<>();
    private String message = "";

    public String getMessage() {
        return message;
    }

    public ArrayList<PojoStateListDetail> getTypeofbuilding() {
        return typeofbuilding;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the list reference as given, so passing null makes getTypeofbuilding return null
     * despite the empty default.
     */
    public void setTypeofbuilding(ArrayList<PojoStateListDetail> typeofbuilding) {
        this.typeofbuilding = typeofbuilding;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }

}
