/*
 * Holds a result flag, a message and a nested node object carrying an nid and a uri.
 */
package com.zenrebex.pojo;

public class PojoInviteeId {

    private String _resultflag = "";
    private String message = "";
    /**
     * Has no initialiser, so getNode returns null until set; callers must check it before reading
     * nid or uri.
     */
    private POJO_StarttheChallenge_Invitee_Id_Details node;

    public String getMessage() {
        return message;
    }

    public POJO_StarttheChallenge_Invitee_Id_Details getNode() {
        return node;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNode(POJO_StarttheChallenge_Invitee_Id_Details node) {
        this.node = node;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }

    /**
     * A non-static inner class, so code building one directly needs an enclosing PojoInviteeId
     * instance, as in outer.new POJO_StarttheChallenge_Invitee_Id_Details().
     */
    public class POJO_StarttheChallenge_Invitee_Id_Details {
        private String nid = "";
        private String uri = "";

        public String getNid() {
            return nid;
        }

        public String getUri() {
            return uri;
        }

        public void setNid(String nid) {
            this.nid = nid;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }
    }
}
