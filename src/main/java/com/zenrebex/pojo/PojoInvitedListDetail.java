package com.zenrebex.pojo;

/**
 * One entry of the "detail" key in PojoInvitedList. The accessors are all lower case (getid,
 * getname), unlike the other pojos; the JSON keys are the field names id and name.
 */
public class PojoInvitedListDetail {

    private String id = "";
    private String name = "";

    public String getid() {
        return id;
    }

    public String getname() {
        return name;
    }

    public void setid(String id) {
        this.id = id;
    }

    public void setname(String name) {
        this.name = name;
    }
}
