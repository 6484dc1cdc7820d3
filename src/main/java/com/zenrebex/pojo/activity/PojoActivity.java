package com.zenrebex.pojo.activity;

import java.util.ArrayList;

/**
 * Reply of the activity lists (getActivities, getActivitiesTheme, getActivitiesOther,
 * getActivitiesMap): the same shape as PojoChallengeInvitation with the rows under "sbactivities".
 * _totalcount is the number of matching rows on all pages, as a String.
 */
public class PojoActivity {
    private String _resultflag = "";
    private String _totalcount = "";
    private String message = "";
    private ArrayList<PojoActivityData> sbactivities = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public ArrayList<PojoActivityData> getSbactivities() {
        return sbactivities;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public String get_totalcount() {
        return _totalcount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSbactivities(ArrayList<PojoActivityData> sbactivities) {
        this.sbactivities = sbactivities;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }

    public void set_totalcount(String _totalcount) {
        this._totalcount = _totalcount;
    }
}
