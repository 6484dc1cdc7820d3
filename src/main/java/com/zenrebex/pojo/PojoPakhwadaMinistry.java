/*
 * Gson model holding a result flag, a message and a detail list of nid and ministry-name pairs,
 * each bound by @SerializedName.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PojoPakhwadaMinistry {

    /**
     * Explicitly starts null, unlike the empty lists in sibling models, so getDetail returns null
     * when the key is absent and callers must check before iterating.
     */
    @SerializedName("detail")
    @Expose
    private List<PojoPakhwadaMinistryDetail> detail = null;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("_resultflag")
    @Expose
    private String resultflag;

    public List<PojoPakhwadaMinistryDetail> getDetail() {
        return detail;
    }

    public String getMessage() {
        return message;
    }

    public String getResultflag() {
        return resultflag;
    }

    public void setDetail(List<PojoPakhwadaMinistryDetail> detail) {
        this.detail = detail;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultflag(String resultflag) {
        this.resultflag = resultflag;
    }

    /**
     * Non-static inner class, so direct construction needs an enclosing PojoPakhwadaMinistry
     * instance; its nid and ministry_name fields read null when absent.
     */
    public class PojoPakhwadaMinistryDetail {
        @SerializedName("nid")
        @Expose
        private String nid;
        @SerializedName("ministry_name")
        @Expose
        private String ministryName;

        public String getMinistryName() {
            return ministryName;
        }

        public String getNid() {
            return nid;
        }

        public void setMinistryName(String ministryName) {
            this.ministryName = ministryName;
        }

        public void setNid(String nid) {
            this.nid = nid;
        }
    }
}
