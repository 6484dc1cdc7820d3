/*
 * Describes one rated item: its title, URI, start date, location strings, up to four image
 * references, body text, video fields, vote values and a list of star-vote groups. Gson fills each
 * field from the JSON key in its @SerializedName. PojoRatingRanking holds a list of these, and
 * PojoRatingRankingDetail holds one. Every scalar field is a String, so any numeric meaning is
 * left to the caller. The class is Serializable, and its nested star_votes elements and their
 * PojoVoteList entries also implement Serializable, so a whole instance can pass through Java
 * serialization.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The empty public constructor gives Gson and Java callers a no-arg way to build an instance, so
 * the star_votes initializer runs before any fields are filled.
 */
public class PojoRatingAndRankingDetail implements Serializable{

	public PojoRatingAndRankingDetail() {

	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getValue() {
		return value;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getNid() {
		return nid;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getImage1() {
		return image1;
	}

	public String getEntityId() {
		return entityId;
	}

	public String getUsername() {
		return username;
	}

	public String getBodyValue() {
		return bodyValue;
	}

	public String getImage3() {
		return image3;
	}

	public String getImage4() {
		return image4;
	}

	public String getImage2() {
		return image2;
	}

	/**
	 * Returns the userid_vote field, whose JSON key is "userid_vote". The accessor name differs
	 * from the field name, so search by the key when tracing the value.
	 */
	public String getUserIdVote() {
		return userid_vote;
	}

	/**
	 * Reads the "org_value" key, which is kept separate from the plain "value" key that getValue
	 * returns.
	 */
	public String getOrg_value() {
		return org_value;
	}

	public String getTotalVote() {
		return totalVote;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public String getVideoURL() {
		return videoURL;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setBodyValue(String bodyValue) {
		this.bodyValue = bodyValue;
	}

	public void setImage3(String image3) {
		this.image3 = image3;
	}

	public void setImage4(String image4) {
		this.image4 = image4;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public void setOrg_value(String org_value) {
		this.org_value = org_value;
	}

	/**
	 * The parameter is named vote but is stored in userid_vote, the field that getUserIdVote
	 * reads.
	 */
	public void setUserIdVote(String vote) {
		this.userid_vote = vote;
	}

	public void setTotalVote(String totalVote) {
		this.totalVote = totalVote;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	/**
	 * Returns the live list, not a copy. Adding to or removing from it changes this object, and it
	 * is empty rather than null unless setStar_votes was given null.
	 */
	public List<PojoRatingAndRankingStarVotedDetails> getStar_votes() {
		return star_votes;
	}

	/**
	 * Replaces the list reference outright. Passing null here makes getStar_votes return null,
	 * which the default initializer otherwise prevents.
	 */
	public void setStar_votes(List<PojoRatingAndRankingStarVotedDetails> star_votes) {
		this.star_votes = star_votes;
	}

	/* all string variables with getter and setter */
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("uri")
	@Expose
	private String uri;
	/**
	 * The JSON key is "start_date" in snake case, while the getter and setter use startDate. The
	 * value is kept as a raw string and is never parsed here.
	 */
	@SerializedName("start_date")
	@Expose
	private String startDate;
	@SerializedName("value")
	@Expose
	private String value;
	@SerializedName("longitude")
	@Expose
	private String longitude;
	@SerializedName("latitude")
	@Expose
	private String latitude;
	@SerializedName("nid")
	@Expose
	private String nid;
	/**
	 * The four image fields map to keys "image_1" through "image_4". Each is independent and may
	 * be null when its key is absent.
	 */
	@SerializedName("image_1")
	@Expose
	private String image1;
	@SerializedName("image_2")
	@Expose
	private String image2;
	@SerializedName("image_3")
	@Expose
	private String image3;
	@SerializedName("image_4")
	@Expose
	private String image4;
	@SerializedName("entity_id")
	@Expose
	private String entityId;
	@SerializedName("username")
	@Expose
	private String username;
	@SerializedName("body_value")
	@Expose
	private String bodyValue;
	@SerializedName("userid_vote")
	@Expose
	private String userid_vote;
	@SerializedName("org_value")
	@Expose
	private String org_value;
	/**
	 * The video keys are camel case ("videoImage", "videoURL") unlike the snake-case keys around
	 * them, so they must match the payload exactly.
	 */
	@SerializedName("videoImage")
	@Expose
	private String videoImage;
	@SerializedName("videoURL")
	@Expose
	private String videoURL;
	/**
	 * "total_vote" is kept as a String. A caller that needs a count must parse it and handle null
	 * or non-numeric text itself.
	 */
	@SerializedName("total_vote")
	@Expose
	private String totalVote;

	/**
	 * 
	 * star_vote is list variable containing votes with their date
	 * 
	 */

	@SerializedName("star_votes")
	@Expose
	private List<PojoRatingAndRankingStarVotedDetails> star_votes = new ArrayList<PojoRatingAndRankingStarVotedDetails>();
}
