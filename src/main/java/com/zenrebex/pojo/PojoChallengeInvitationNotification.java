/*
 * Holds a result flag plus total and pending invitation counts, all as strings that start empty.
 */
package com.zenrebex.pojo;

public class PojoChallengeInvitationNotification {

    private String _resultflag = "";
    /**
     * Both counts are plain strings with no link between them; nothing here checks that pending is
     * at most total, so a caller comparing them must parse each first.
     */
    private String totalInvitation = "";
    private String pendingInvitation = "";

    public String getPendingInvitation() {
        return pendingInvitation;
    }

    public String getTotalInvitation() {
        return totalInvitation;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setPendingInvitation(String pendingInvitation) {
        this.pendingInvitation = pendingInvitation;
    }

    public void setTotalInvitation(String totalInvitation) {
        this.totalInvitation = totalInvitation;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }
}
