/*
 * Wraps a single-item response: a message, a "_resultflag" and one PojoRatingAndRankingDetail read
 * from the "detail" key. Gson fills all three through the annotations, and each stays null when
 * its key is missing.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoRatingRankingDetail {
	public PojoRatingRankingDetail(){}
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public PojoRatingAndRankingDetail getRatingRankingDetail() {
		return ratingrankingDetail;
	}

	public void setRatingRankingDetail(PojoRatingAndRankingDetail ratingrankingDetail) {
		this.ratingrankingDetail = ratingrankingDetail;
	}

	public String getResultflag() {
		return resultflag;
	}

	public void setResultflag(String resultflag) {
		this.resultflag = resultflag;
	}

	@SerializedName("message")
	@Expose
	private String message;
	/**
	 * The field name is ratingrankingDetail, but the JSON key is "detail". The payload must hold
	 * an object there, not an array, for Gson to bind it.
	 */
	@SerializedName("detail")
	@Expose
	private PojoRatingAndRankingDetail ratingrankingDetail;
	@SerializedName("_resultflag")
	@Expose
	private String resultflag;

}
