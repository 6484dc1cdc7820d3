/*
 * Gson model for a result flag, a message and a detail list of entries, each with nid, title,
 * latitude and longitude.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PojoRLBMap {

    @SerializedName("detail")
    private List<PojoRLBMapDetail> detail;
    @SerializedName("message")
    private String message;
    /**
     * Its capital R keeps it distinct from setResultflag's parameter, so that setter's unqualified
     * assignment reaches the field; binding still uses the _resultflag key.
     */
    @SerializedName("_resultflag")
    private String Resultflag;

    public List<PojoRLBMapDetail> getDetail() {
        return detail;
    }

    public String getMessage() {
        return message;
    }

    public String getResultflag() {
        return Resultflag;
    }

    public void setDetail(List<PojoRLBMapDetail> detail) {
        this.detail = detail;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultflag(String resultflag) {
        Resultflag = resultflag;
    }

    /**
     * Non-static inner class; coordinates are strings that callers must parse, and any field whose
     * key is absent reads null.
     */
    public class PojoRLBMapDetail {
        @SerializedName("nid")
        private String nid;
        @SerializedName("title")
        private String title;
        @SerializedName("latitude")
        private String latitude;
        @SerializedName("longitude")
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getNid() {
            return nid;
        }

        public String getTitle() {
            return title;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setNid(String nid) {
            this.nid = nid;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
