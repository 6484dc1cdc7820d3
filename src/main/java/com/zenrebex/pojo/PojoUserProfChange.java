package com.zenrebex.pojo;

/**
 * Reply of postImageUser: the flag, "success" (the text shown after saving) and "userdetail", the
 * user as saved. userdetail stays null when the key is absent.
 */
public class PojoUserProfChange {
    private String _resultflag = "";
    private String success = "";
    private PojoUserDetail userdetail;

    public String getSuccess() {
        return success;
    }

    public PojoUserDetail getUserdetail() {
        return userdetail;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setUserdetail(PojoUserDetail userdetail) {
        this.userdetail = userdetail;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }

    /** The saved user: id, display name, full name and picture URL. */
    public static class PojoUserDetail {
        private String userid = "";
        private String username = "";
        private String fullname = "";
        private String imageurl = "";

        public String getFullname() {
            return fullname;
        }

        public String getImageurl() {
            return imageurl;
        }

        public String getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public void setImageurl(String imageurl) {
            this.imageurl = imageurl;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
