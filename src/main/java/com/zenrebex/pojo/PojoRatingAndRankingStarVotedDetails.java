/*
 * Groups vote entries under one date string: a date plus a list of PojoVoteList rows.
 * PojoRatingAndRankingDetail keeps a list of these, and the class is Serializable along with its
 * entries.
 */
package com.zenrebex.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PojoRatingAndRankingStarVotedDetails implements Serializable {

	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<PojoVoteList> getDetail() {
		return detail;
	}

	/**
	 * Stores the caller's list reference. The default empty ArrayList applies only until this is
	 * called, and passing null leaves getDetail returning null.
	 */
	public void setDetail(List<PojoVoteList> detail) {
		this.detail = detail;
	}

	/**
	 * 
	 * detail has lis of PojoVoteList
	 */
	private List<PojoVoteList> detail = new ArrayList<>();

}
