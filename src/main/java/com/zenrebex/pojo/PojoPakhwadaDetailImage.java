package com.zenrebex.pojo;

/**
 * One image slot (image1..image4) of PojoPakhwadaDetailData. The "uri" key comes from the field
 * name. A missing key leaves "", while a missing slot leaves the whole object null in its parent.
 */
public class PojoPakhwadaDetailImage {

    private String uri = "";

    public String getUri() {
        return uri;
    }
}
