/*
 * Holds one star level and its vote count as strings read from the JSON keys "Star" and "Votes".
 * It is Serializable so it can travel inside PojoRatingAndRankingStarVotedDetails.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PojoVoteList implements Serializable {
	/**
	 * The keys are capitalised "Star" and "Votes", unlike the lowercase field names. Gson matches
	 * keys by exact case, so "star" would not bind.
	 */
	@SerializedName("Star")
	@Expose
	private String star;
	@SerializedName("Votes")
	@Expose
	private String votes;

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getVotes() {
		return votes;
	}

	public void setVotes(String votes) {
		this.votes = votes;
	}

}
