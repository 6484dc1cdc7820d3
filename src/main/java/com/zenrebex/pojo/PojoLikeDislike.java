/*
 * Holds a result flag, a like state, a counter, a message and an id, all strings that start empty.
 */
package com.zenrebex.pojo;

public class PojoLikeDislike {
    private String _resultflag = "";
    /**
     * The like state and counter are text, not a boolean and a number, so callers compare or parse
     * them; an unset value is "" rather than null or zero.
     */
    private String islike = "";
    private String counter = "";
    private String message = "";
    private String id = "";

    public String getCounter() {
        return counter;
    }

    public String getId() {
        return id;
    }

    public String getIslike() {
        return islike;
    }

    public String getMessage() {
        return message;
    }

    public String get_resultflag() {
        return _resultflag;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIslike(String islike) {
        this.islike = islike;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void set_resultflag(String _resultflag) {
        this._resultflag = _resultflag;
    }
}
