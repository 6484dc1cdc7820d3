package com.zenrebex.pojo.activity.detail;

/**
 * Reply of getActivityDetail: the flag, a message and the one "activitydetail" object, like
 * PojoPakhwadaDetail. The detail stays null when the key is absent.
 */
public class PojoActivityDetail {
    private String _resultflag = "";
    private String message = "";
    private PojoActivityDetailData activitydetail;

    public PojoActivityDetailData getActivitydetail() {
        return activitydetail;
    }

    public String getMessage() {
        return message;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setActivitydetail(PojoActivityDetailData activitydetail) {
        this.activitydetail = activitydetail;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }
}
