/*
 * Pairs a result flag with a ministrylist of PojoMinistryCategoryDetail rows, both starting empty;
 * ministrylist is the exact name any field-based mapper binds.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;

public class PojoMinistryCategory {

    private String _resultflag = "";
    private ArrayList<PojoMinistryCategoryDetail> ministrylist = new ArrayList<>();

    public ArrayList<PojoMinistryCategoryDetail> getMinistrylist() {
        return ministrylist;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setMinistrylist(ArrayList<PojoMinistryCategoryDetail> ministrylist) {
        this.ministrylist = ministrylist;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }
}
