/*
 * Pairs a result flag with a list of PojoDistrictListDetail rows; both start empty, so a fresh
 * instance reports an empty flag and no districts.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;

public class PojoDistrictList {

    private String _resultflag = "";
    private ArrayList<PojoDistrictListDetail> districtlist = new ArrayList<>();

    public ArrayList<PojoDistrictListDetail> getDistrictlist() {
        return districtlist;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setDistrictlist(ArrayList<PojoDistrictListDetail> districtlist) {
        this.districtlist = districtlist;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }
}
