// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.common.api;

/** Status codes carried by {@link ApiException}. */
public class CommonStatusCodes {

    /** The caller can fix the failure by starting the resolution the exception offers. */
    public static final int RESOLUTION_REQUIRED = 6;

    protected CommonStatusCodes() {
    }
}
