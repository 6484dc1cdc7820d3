/*
 * Holds a challenge list response: a result flag, a message, a total count and the
 * PojoChallengeInvitationChallenges entries, each initialised to an empty string or an empty list.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;

public class PojoChallengeInvitation {

    private String _resultflag = "";
    /**
     * Kept as a string and set independently of sbchallenges, so nothing ties it to the list's
     * size; parse it before doing arithmetic.
     */
    private String _totalcount = "";
    private ArrayList<PojoChallengeInvitationChallenges> sbchallenges = new ArrayList<>();
    private String message = "";

    public String getMessage() {
        return message;
    }

    public ArrayList<PojoChallengeInvitationChallenges> getSbchallenges() {
        return sbchallenges;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public String get_totalcount() {
        return _totalcount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSbchallenges(ArrayList<PojoChallengeInvitationChallenges> sbchallenges) {
        this.sbchallenges = sbchallenges;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }

    public void set_totalcount(String _totalcount) {
        this._totalcount = _totalcount;
    }
}
