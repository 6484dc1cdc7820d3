package com.zenrebex.pojo;

/**
 * Reply of deleteProfilePic: the flag, a message and "image", the picture URL the profile shows
 * now ("" when there is none).
 */
public class PojoDeleteUserPicture {
    private String _resultflag = "";
    private String message = "";
    private String image = "";

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }
}
