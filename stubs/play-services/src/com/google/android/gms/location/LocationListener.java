// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.location;

import android.location.Location;

/** Receives locations requested through {@link LocationServices#FusedLocationApi}. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
