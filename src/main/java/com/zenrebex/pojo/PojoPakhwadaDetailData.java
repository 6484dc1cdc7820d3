/*
 * Holds one item's fields: dates, body, ministry name, coordinates, title, nid, a share URI and
 * four PojoPakhwadaDetailImage slots. Only four fields carry @SerializedName; the rest bind by
 * their own names, so renaming them changes which keys fill them. None has an initialiser, so any
 * absent value reads null.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoPakhwadaDetailData {


    /**
     * Dates are kept as raw strings with no parsing, so format checks and ordering fromDate
     * against toDate are left to the caller.
     */
    @SerializedName("from_date")
    @Expose
    private String fromDate;
    @SerializedName("to_date")
    @Expose
    private String toDate;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("ministry_name")
    @Expose
    private String ministryName;

    /**
     * Coordinates are strings; callers must parse them, and a null or non-numeric value fails
     * there, not here.
     */
    private String latitude;

    private String longitude;

    private String title;

    private String nid;

    /**
     * Bound from the key share_uri but exposed through getUri and setUri, so the accessor names
     * and the key differ.
     */
    private String share_uri;
    /**
     * Four fixed image slots rather than a list; each may be null independently, so check each
     * before use.
     */
    private PojoPakhwadaDetailImage image1;
    private PojoPakhwadaDetailImage image2;
    private PojoPakhwadaDetailImage image3;
    private PojoPakhwadaDetailImage image4;

    public String getBody() {
        return body;
    }

    public String getFromDate() {
        return fromDate;
    }

    public PojoPakhwadaDetailImage getImage1() {
        return image1;
    }

    public PojoPakhwadaDetailImage getImage2() {
        return image2;
    }

    public PojoPakhwadaDetailImage getImage3() {
        return image3;
    }

    public PojoPakhwadaDetailImage getImage4() {
        return image4;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMinistryName() {
        return ministryName;
    }

    public String getNid() {
        return nid;
    }

    public String getTitle() {
        return title;
    }

    public String getToDate() {
        return toDate;
    }

    public String getUri() {
        return share_uri;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setImage1(PojoPakhwadaDetailImage image1) {
        this.image1 = image1;
    }

    public void setImage2(PojoPakhwadaDetailImage image2) {
        this.image2 = image2;
    }

    public void setImage3(PojoPakhwadaDetailImage image3) {
        this.image3 = image3;
    }

    public void setImage4(PojoPakhwadaDetailImage image4) {
        this.image4 = image4;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMinistryName(String ministryName) {
        this.ministryName = ministryName;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setUri(String uri) {
        this.share_uri = uri;
    }


}
