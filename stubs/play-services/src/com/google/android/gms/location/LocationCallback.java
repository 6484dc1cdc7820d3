// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.location;

/** Receives location results from {@link FusedLocationProviderClient}. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
