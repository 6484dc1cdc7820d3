package com.zenrebex.pojo.activity.detail;

import com.zenrebex.pojo.activity.PojoActivityInvitees;

import java.util.ArrayList;

/**
 * The "activitydetail" object of PojoActivityDetail, also rebuilt from the local activityDetail
 * table. Every scalar is a String keyed by its field name (image_1..image_4 for
 * getImage1..getImage4), and absent keys keep "".
 */
public class PojoActivityDetailData {

    private String id = "";
    private String title = "";
    private String userimage = "";
    private String username = "";
    private String date = "";
    /**
     * Hours spent, as text.
     */
    private String efort = "";
    private String people = "";
    /**
     * Image URLs of the four image slots; an empty slot stays "".
     */
    private String image_1 = "";
    private String image_2 = "";
    private String image_3 = "";
    private String image_4 = "";
    /**
     * videoURL and videoImage keep camel case as keys, as in PojoRatingAndRankingDetail.
     */
    private String videoURL = "";
    private String videoImage = "";
    private String targetdate = "";
    private String type = "";
    private String description = "";
    private String organization = "";
    /**
     * Callers compare this text with "" to decide whether to show the invitee list, so it must not
     * be null.
     */
    private String invitees = "";
    private String likes = "";
    private String islikes = "";
    private String url = "";
    /**
     * Callers pass both coordinates to Double.parseDouble, so a non-empty value must be a decimal
     * number.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * The key is "challangedusers", spelled as the accessors are. It starts as an empty list and is
     * null only if a reply sends null or a setter stores null.
     */
    private ArrayList<PojoActivityInvitees> challangedusers = new ArrayList<PojoActivityInvitees>();

    public ArrayList<PojoActivityInvitees> getChallangedusers() {
        return challangedusers;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getEfort() {
        return efort;
    }

    public String getId() {
        return id;
    }

    public String getImage1() {
        return image_1;
    }

    public String getImage2() {
        return image_2;
    }

    public String getImage3() {
        return image_3;
    }

    public String getImage4() {
        return image_4;
    }

    public String getInvitees() {
        return invitees;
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

    public String getOrganization() {
        return organization;
    }

    public String getPeople() {
        return people;
    }

    public String getTargetdate() {
        return targetdate;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUserimage() {
        return userimage;
    }

    public String getUsername() {
        return username;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setChallangedusers(ArrayList<PojoActivityInvitees> challangedusers) {
        this.challangedusers = challangedusers;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEfort(String efort) {
        this.efort = efort;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage1(String image1) {
        this.image_1 = image1;
    }

    public void setImage2(String image2) {
        this.image_2 = image2;
    }

    public void setImage3(String image3) {
        this.image_3 = image3;
    }

    public void setImage4(String image4) {
        this.image_4 = image4;
    }

    public void setInvitees(String invitees) {
        this.invitees = invitees;
    }

    public void setIslikes(String islikes) {
        this.islikes = islikes;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public void setTargetdate(String targetdate) {
        this.targetdate = targetdate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
}
