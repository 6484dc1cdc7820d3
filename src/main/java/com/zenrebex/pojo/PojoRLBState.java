/*
 * Holds a response made of a "_resultflag" string and a list of entries, each with an id, a name
 * and an "isSubCategory" value. Gson reads the JSON keys into the fields through the
 * @SerializedName names. The list and the result flag start as null and stay null until a setter
 * or the parser fills them.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PojoRLBState {

    /**
     * Mapped from the JSON key "_resultflag". The capitalised field name has no effect on parsing,
     * because the annotation fixes the key.
     */
    @SerializedName("_resultflag")
    private String Resultflag;

    public List<PojoRLBStateData> getList() {
        return list;
    }

    /**
     * No initializer, so getList returns null when no list was set. setList stores the caller's
     * list itself, so later changes to that list show here.
     */
    @SerializedName("list")
    private List<PojoRLBStateData> list;

    public String getResultflag() {
        return Resultflag;
    }

    public void setList(List<PojoRLBStateData> list) {
        this.list = list;
    }

    public void setResultflag(String resultflag) {
        Resultflag = resultflag;
    }


    /**
     * A non-static inner class, so creating one by hand in Java needs an enclosing PojoRLBState
     * instance, as in outer.new PojoRLBStateData().
     */
    public class PojoRLBStateData {

        public String getId() {
            return id;
        }

        @SerializedName("id")
        private String id;

        public String getIssubcategory() {
            return issubcategory;
        }

        /**
         * The JSON key is camel-cased "isSubCategory" while the field is lowercase. Renaming the
         * field is safe, but changing this key breaks the mapping.
         */
        @SerializedName("isSubCategory")
        private String issubcategory;

        public String getName() {
            return name;
        }

        @SerializedName("name")
        private String name;

        public void setId(String id) {
            this.id = id;
        }

        public void setIssubcategory(String issubcategory) {
            this.issubcategory = issubcategory;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

}
