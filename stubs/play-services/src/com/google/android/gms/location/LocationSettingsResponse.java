// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.location;

/** The answer of a settings check that passed. */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
