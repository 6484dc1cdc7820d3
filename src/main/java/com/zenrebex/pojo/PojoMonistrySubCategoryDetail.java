/*
 * Holds id, name and an isSubCategory marker as strings that start empty; it mirrors
 * PojoMinistryCategoryDetail field for field, so a change to one isn't reflected in the other.
 */
package com.zenrebex.pojo;

public class PojoMonistrySubCategoryDetail {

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
