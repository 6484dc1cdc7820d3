/*
 * Wraps a list response of rated items: a message, a "_resultflag", a "_totalcount" and a "detail"
 * array of PojoRatingAndRankingDetail. Gson maps the keys through the annotations, and detail
 * starts as an empty list, so callers can iterate it without a null check unless setDetail(null)
 * is used.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PojoRatingRanking {
	public PojoRatingRanking(){
		
	}
	
	/* all string variables with getter and setter */
	@SerializedName("message")
	@Expose
	private String message;

	public List<PojoRatingAndRankingDetail> getDetail() {
		return detail;
	}

	public String getMessage() {
		return message;
	}

	public String getResultflag() {
		return resultflag;
	}

	/**
	 * The total count arrives as a String under "_totalcount". It is not derived from
	 * detail.size(), so the two can differ, for example when a response carries one page of
	 * results.
	 */
	public String get_totalcount() {
		return _totalcount;
	}

	public void setDetail(List<PojoRatingAndRankingDetail> detail) {
		this.detail = detail;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResultflag(String resultflag) {
		this.resultflag = resultflag;
	}

	public void set_totalcount(String _totalcount) {
		this._totalcount = _totalcount;
	}

	/**
	 * The field is named resultflag, but the JSON key keeps its leading underscore, "_resultflag".
	 */
	@SerializedName("_resultflag")
	@Expose
	private String resultflag;
	@SerializedName("_totalcount")
	@Expose
	private String _totalcount;

	/**
	 * The "detail" key maps to an array here, but in PojoRatingRankingDetail the same key maps to
	 * a single object.
	 */
	@SerializedName("detail")
	@Expose
	private List<PojoRatingAndRankingDetail> detail = new ArrayList<PojoRatingAndRankingDetail>();
}
