// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.common;

/** Outcome of a Play services check or connection; the stand-in only ever reports SUCCESS. */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
