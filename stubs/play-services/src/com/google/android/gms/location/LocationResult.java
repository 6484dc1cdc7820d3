// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.location;

import android.location.Location;

/** One delivery of location updates: the device's last known location, or none. */
public final class LocationResult {

    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    /** Null when the device knows no location. */
    public Location getLastLocation() {
        return location;
    }
}
