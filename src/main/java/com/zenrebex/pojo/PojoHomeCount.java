/*
 * Gson model whose three fields are bound to the keys total_count, message and _resultflag through
 * @SerializedName, so the Java names can change without affecting parsing.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PojoHomeCount {

    @SerializedName("total_count")
    @Expose
    private List<PojoHomeTotalCount> totalCount = new ArrayList<>();
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Unlike the string flags in sibling models this is an int: it reads 0 when the key is absent,
     * and a non-numeric value makes Gson's parse fail; message, with no initialiser, reads null
     * when absent.
     */
    @SerializedName("_resultflag")
    @Expose
    private int resultflag;

    public String getMessage() {
        return message;
    }

    public int getResultflag() {
        return resultflag;
    }

    public List<PojoHomeTotalCount> getTotalCount() {
        return totalCount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultflag(int resultflag) {
        this.resultflag = resultflag;
    }

    public void setTotalCount(List<PojoHomeTotalCount> totalCount) {
        this.totalCount = totalCount;
    }


}
