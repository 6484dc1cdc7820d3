package com.zenrebex.pojo;

/**
 * One entry of the "participantsuserlist" key in PojoParticipants. The keys are the field names
 * id, name and image.
 */
public class PojoParticipantsList {

    private String id = "";
    private String name = "";
    /**
     * Image URL, shown as the participant's avatar.
     */
    private String image = "";

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }
}
