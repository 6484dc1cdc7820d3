/*
 * Gson model for a single-item response: a result flag, a message and one PojoPakhwadaDetailData
 * object, each bound by @SerializedName and null until filled.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoPakhwadaDetail {

    @SerializedName("_resultflag")
    @Expose
    private String resultflag;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * The getter and setter spell this as PakhavadaDetail, but binding uses only the annotation's
     * key, so renaming the field or its accessors leaves parsing unchanged.
     */
    @SerializedName("pakhavada_detail")
    @Expose
    private PojoPakhwadaDetailData pakhavada_detail;

    public String getMessage() {
        return message;
    }

    public PojoPakhwadaDetailData getPakhavadaDetail() {
        return pakhavada_detail;
    }

    public String getResultflag() {
        return resultflag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPakhavadaDetail(PojoPakhwadaDetailData pakhavada_detail) {
        this.pakhavada_detail = pakhavada_detail;
    }

    public void setResultflag(String resultflag) {
        this.resultflag = resultflag;
    }
}
