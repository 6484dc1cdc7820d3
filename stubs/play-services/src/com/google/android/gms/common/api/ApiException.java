// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.common.api;

/** A failed call, identified by a status code. */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
