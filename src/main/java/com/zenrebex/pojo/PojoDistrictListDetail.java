/*
 * One id/name row with an isSubCategory marker, all strings starting empty; the marker is kept as
 * text, so any test of it is a string comparison made by the caller.
 */
package com.zenrebex.pojo;

public class PojoDistrictListDetail {

    private String id = "";
    private String name = "";
    private String isSubCategory = "";

    public String getId() {
        return id;
    }

    public String getIsSubCategory() {
        return isSubCategory;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsSubCategory(String isSubCategory) {
        this.isSubCategory = isSubCategory;
    }

    public void setName(String name) {
        this.name = name;
    }
}
