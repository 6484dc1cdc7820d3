// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** Reads the platform LocationManager, which is where the stand-in's locations come from. */
final class DeviceLocation {

    private DeviceLocation() {
    }

    /** True when the GPS or the network provider is switched on. */
    static boolean isEnabled(Context context) {
        LocationManager manager = manager(context);
        return manager != null
                && (isEnabled(manager, LocationManager.GPS_PROVIDER)
                || isEnabled(manager, LocationManager.NETWORK_PROVIDER));
    }

    /** The newer of the GPS and network providers' last known locations, or null. */
    static Location lastKnown(Context context) {
        LocationManager manager = manager(context);
        if (manager == null) {
            return null;
        }
        Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
        Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return network;
        }
        if (network == null) {
            return gps;
        }
        return network.getTime() > gps.getTime() ? network : gps;
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static boolean isEnabled(LocationManager manager, String provider) {
        try {
            return manager.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission, or no such provider on this device: no location from it.
            return null;
        }
    }
}
