package com.zenrebex.pojo.activity;

/**
 * One user in the "challangedusers" list of an activity or challenge. The keys are the field
 * names. Callers show the username and fall back to the title when it is empty; rows read back
 * from the database carry the name in the title only.
 */
public class PojoActivityInvitees {

    /**
     * The invitee's user id. An empty id means the row is shown without opening a profile.
     */
    private String id = "";
    private String title = "";
    private String username = "";
    /**
     * Image URL of the invitee's avatar.
     */
    private String image = "";

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
