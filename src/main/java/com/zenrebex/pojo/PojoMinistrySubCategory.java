/*
 * Same shape as PojoMinistryCategory, with a field of the same ministrylist name, but its entries
 * are PojoMonistrySubCategoryDetail rows, so the two lists can't be assigned to each other.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;

public class PojoMinistrySubCategory {

    private String _resultflag = "";
    private ArrayList<PojoMonistrySubCategoryDetail> ministrylist = new ArrayList<>();

    public ArrayList<PojoMonistrySubCategoryDetail> getMinistrylist() {
        return ministrylist;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setMinistrylist(ArrayList<PojoMonistrySubCategoryDetail> ministrylist) {
        this.ministrylist = ministrylist;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }
}
