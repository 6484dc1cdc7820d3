/*
 * Gson model for a set of totals; every field is a string bound to a snake_case key by
 * @SerializedName, and none has an initialiser, so each reads null when its key is missing.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoHomeTotalCount {

    /**
     * The counts arrive as strings, so callers must parse them and handle null or non-numeric text
     * before doing arithmetic.
     */
    @SerializedName("active_participants")
    @Expose
    private String activeParticipants;
    @SerializedName("activities_done")
    @Expose
    private String activitiesDone;
    @SerializedName("challenges_count")
    @Expose
    private String challengesCount;
    @SerializedName("contributed_hours")
    @Expose
    private String contributedHours;
    @SerializedName("pledge_count")
    @Expose
    private String pledgeCount;


    /**
     * Filled from the key sbm_content_list, not a key matching the field's own name; renaming the
     * field leaves parsing unchanged, but editing the annotation changes which value lands here.
     */
    @SerializedName("sbm_content_list")
    @Expose
    private String pakhwadaActivities;

    public String getActiveParticipants() {
        return activeParticipants;
    }

    public String getActivitiesDone() {
        return activitiesDone;
    }

    public String getChallengesCount() {
        return challengesCount;
    }

    public String getContributedHours() {
        return contributedHours;
    }

    public String getPakhwadaActivities() {
        return pakhwadaActivities;
    }

    public String getPledgeCount() {
        return pledgeCount;
    }

    public void setActiveParticipants(String activeParticipants) {
        this.activeParticipants = activeParticipants;
    }

    public void setActivitiesDone(String activitiesDone) {
        this.activitiesDone = activitiesDone;
    }

    public void setChallengesCount(String challengesCount) {
        this.challengesCount = challengesCount;
    }

    public void setContributedHours(String contributedHours) {
        this.contributedHours = contributedHours;
    }

    public void setPakhwadaActivities(String pakhwadaActivities) {
        this.pakhwadaActivities = pakhwadaActivities;
    }

    public void setPledgeCount(String pledgeCount) {
        this.pledgeCount = pledgeCount;
    }


}
