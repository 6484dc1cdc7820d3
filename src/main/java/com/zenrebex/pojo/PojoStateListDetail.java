package com.zenrebex.pojo;

/**
 * One entry of the state, building-type and state-district lists (PojoStateList, PojoBuildingList,
 * PojoStateDistrictList). Callers add a placeholder entry with id "0" ahead of the server entries.
 */
public class PojoStateListDetail {

    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
