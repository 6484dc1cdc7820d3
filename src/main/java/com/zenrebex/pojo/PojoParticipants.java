/*
 * Holds a result flag, a message, a total count and a list of PojoParticipantsList entries, all
 * starting empty.
 */
package com.zenrebex.pojo;

import java.util.ArrayList;
import java.util.List;

public class PojoParticipants {

    private String _resultflag = "";
    /**
     * A string set separately from participantsuserlist, so nothing keeps it equal to the list's
     * size; parse it before arithmetic.
     */
    private String _totalcount = "";
    private List<PojoParticipantsList> participantsuserlist = new ArrayList<>();
    private String message = "";


    public String getMessage() {
        return message;
    }

    public List<PojoParticipantsList> getParticipantsuserlist() {
        return participantsuserlist;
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

    /**
     * Stores whatever list it is given, so passing null makes getParticipantsuserlist return null
     * despite the empty default.
     */
    public void setParticipantsuserlist(List<PojoParticipantsList> participantsuserlist) {
        this.participantsuserlist = participantsuserlist;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }

    public void set_totalcount(String _totalcount) {
        this._totalcount = _totalcount;
    }
}
