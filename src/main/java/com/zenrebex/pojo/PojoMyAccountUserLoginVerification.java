/*
 * Holds a result flag, session id, session name, token, message and a nested user record.
 * Top-level string fields start empty, while user starts null and is filled only through setUser
 * or a mapper. Only the inner record's push_notification and radius fields carry Gson annotations;
 * every other field is matched by its own name, including the underscored session_name and
 * sg_pledge.
 */
package com.zenrebex.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoMyAccountUserLoginVerification {

    private String _resultflag = "";
    /**
     * These three are separate strings with no validation here; an absent value reads as an empty
     * string, not null.
     */
    private String sessid = "";
    private String session_name = "";
    private String token = "";
    private String message = "";
    /**
     * No initialiser, so getUser returns null until set; check it before reading uid, mail or the
     * other user fields.
     */
    private POJO_MyAccount_UserLogin_Vericfiation_Detail user;

    public String getMessage() {
        return message;
    }

    public String getSessid() {
        return sessid;
    }

    public String getSession_name() {
        return session_name;
    }

    public String getToken() {
        return token;
    }

    public POJO_MyAccount_UserLogin_Vericfiation_Detail getUser() {
        return user;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSessid(String sessid) {
        this.sessid = sessid;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(POJO_MyAccount_UserLogin_Vericfiation_Detail user) {
        this.user = user;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }

    /**
     * Non-static inner class: building one in code needs an enclosing instance, as in outer.new
     * POJO_MyAccount_UserLogin_Vericfiation_Detail(). Its first eight fields start as empty
     * strings.
     */
    public class POJO_MyAccount_UserLogin_Vericfiation_Detail {

        private String uid = "";
        private String name = "";
        private String mail = "";
        private String realname = "";
        private String pledge = "";
        private String mobilenumber = "";
        private String profilepicture = "";
        private String sg_pledge = "";


        public String getMail() {
            return mail;
        }

        public String getMobilenumber() {
            return mobilenumber;
        }

        public String getName() {
            return name;
        }

        public String getPledge() {
            return pledge;
        }

        public String getProfilepicture() {
            return profilepicture;
        }

        public String getRealname() {
            return realname;
        }

        public String getSg_pledge() {
            return sg_pledge;
        }


        public String getUid() {
            return uid;
        }

        public void setMail(String mail) {
            this.mail = mail;
        }

        public void setMobilenumber(String mobilenumber) {
            this.mobilenumber = mobilenumber;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPledge(String pledge) {
            this.pledge = pledge;
        }

        public void setProfilepicture(String profilepicture) {
            this.profilepicture = profilepicture;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public void setSg_pledge(String sg_pledge) {
            this.sg_pledge = sg_pledge;
        }


        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * Declared after the accessors and annotated, unlike the fields above; pushNotification
         * reads from push_notification, and with no initialiser both this and radius are null when
         * absent.
         */
        @SerializedName("push_notification")
        @Expose
        private String pushNotification;
        /**
         * Radius is stored as text; callers must parse it before using it as a number.
         */
        @SerializedName("radius")
        @Expose
        private String radius;

        public String getPushNotification() {
            return pushNotification;
        }

        public void setPushNotification(String pushNotification) {
            this.pushNotification = pushNotification;
        }

        public String getRadius() {
            return radius;
        }

        public void setRadius(String radius) {
            this.radius = radius;
        }
    }
}
