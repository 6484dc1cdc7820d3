package com.zenrebex.pojo.activity;

/**
 * One entry of the "sbactivities" list in PojoActivity, also rebuilt row by row from the local
 * activity table. Every value, likes and coordinates included, is a String keyed by its field
 * name, as in PojoUserTimeline. getImage1 reads "image_1" and getEffort reads "efort".
 */
public class PojoActivityData {

    private String id = "";
    private String title = "";
    private String likes = "";
    /**
     * The viewer's like flag as text; a like reply stores its islike value here.
     */
    private String islikes = "";
    /**
     * Holds "1" for the viewer's own activity and "0" otherwise. Callers test it with contains, so
     * it must not be null.
     */
    private String myActivity = "";
    private String date = "";
    private String efort = "";
    private String people = "";
    private String image_1 = "";
    private String userimage = "";
    private String url = "";
    private String latitude = "";
    private String longitude = "";
    /**
     * Screen state only: true while a like request for this row is running. It is transient, so
     * Gson neither reads nor writes it, and it is not stored in the database.
     */
    private transient boolean likeProgressToBeShown = false;

    public String getDate() {
        return date;
    }

    public String getEffort() {
        return efort;
    }

    public String getId() {
        return id;
    }

    public String getImage1() {
        return image_1;
    }

    public String getIslikes() {
        return islikes;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLikes() {
        return likes;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMyActivity() {
        return myActivity;
    }

    public String getPeople() {
        return people;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUserimage() {
        return userimage;
    }

    public boolean isLikeProgressToBeShown() {
        return likeProgressToBeShown;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEffort(String effort) {
        this.efort = effort;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage1(String image1) {
        this.image_1 = image1;
    }

    public void setIslikes(String islikes) {
        this.islikes = islikes;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLikeProgressToBeShown(boolean likeProgressToBeShown) {
        this.likeProgressToBeShown = likeProgressToBeShown;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMyActivity(String myActivity) {
        this.myActivity = myActivity;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }
}
