/*
 * Holds one timeline entry: id, title, likes, islikes, image_1, type, date, efort, url, people and
 * is_image. All eleven fields are strings that start as "", so the getters never return null until
 * a setter stores null.
 */
package com.zenrebex.pojo;

public class PojoUserTimeline {
	public PojoUserTimeline() {
	}

	/**
	 * The fields have no annotations. Any field-based JSON mapping binds them by these exact
	 * names, including the underscores in image_1 and is_image.
	 */
	private String id = "";
	private String title = "";
	/**
	 * likes and islikes are both text. A numeric count or a yes/no reading must be parsed by the
	 * caller, and an empty string means the value was never set.
	 */
	private String likes = "";
	private String islikes = "";
	private String image_1 = "";
	private String type = "";
	private String date = "";
	private String efort = "";
	private String url = "";
	private String people = "";
	private String is_image = "";

	public String getDate() {
		return date;
	}

	public String getEfort() {
		return efort;
	}

	public String getId() {
		return id;
	}

	/**
	 * The accessor is named Image1 while the field is image_1.
	 */
	public String getImage1() {
		return image_1;
	}

	/**
	 * Returns is_image unchanged, with the same string form as in PojoUserProfile.
	 */
	public String getIsimage() {
		return is_image;
	}

	public String getIslikes() {
		return islikes;
	}

	public String getLikes() {
		return likes;
	}

	public String getPeople() {
		return people;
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

	public void setDate(String _date) {
		this.date = _date;
	}

	public void setEfort(String _efort) {
		this.efort = _efort;
	}

	public void setId(String _id) {
		this.id = _id;
	}

	public void setImage1(String _image_1) {
		this.image_1 = _image_1;
	}

	public void setIsimage(String _is_image) {
		this.is_image = _is_image;
	}

	public void setIslikes(String _islikes) {
		this.islikes = _islikes;
	}

	public void setLikes(String _likes) {
		this.likes = _likes;
	}

	public void setPeople(String _people) {
		this.people = _people;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	public void setType(String _type) {
		this.type = _type;
	}

	public void setUrl(String _url) {
		this.url = _url;
	}

}
