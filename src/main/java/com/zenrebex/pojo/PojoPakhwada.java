/*
 * Gson model for a list response: result flag, message and _totalcount as strings, plus a list of
 * PojoPakhwadaDetailData read from the pakhavada_detail key.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PojoPakhwada {

    @SerializedName("_resultflag")
    @Expose
    private String resultflag;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Read from _totalcount as a string and never compared with the list's size, so parse it
     * before arithmetic and don't assume it equals the number of entries.
     */
    @SerializedName("_totalcount")
    @Expose
    private String totalCount;
    /**
     * Expects an array under pakhavada_detail; PojoPakhwadaDetail reads the same key as a single
     * object, so the two classes fit differently shaped responses.
     */
    @SerializedName("pakhavada_detail")
    @Expose
     private List<PojoPakhwadaDetailData> mPojoDetailPakhvada = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public List<PojoPakhwadaDetailData> getPojoDetailPakhvada() {
        return mPojoDetailPakhvada;
    }

    public String getResultflag() {
        return resultflag;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPojoDetailPakhvada(List<PojoPakhwadaDetailData> pojoDetailPakhvada) {
        this.mPojoDetailPakhvada = pojoDetailPakhvada;
    }

    public void setResultflag(String resultflag) {
        this.resultflag = resultflag;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
