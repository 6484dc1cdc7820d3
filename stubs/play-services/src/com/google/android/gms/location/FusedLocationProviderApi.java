// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/** Location updates through a connected {@link GoogleApiClient}. */
public interface FusedLocationProviderApi {

    /**
     * Posts the device's last known location (null when there is none) to the listener on the
     * main looper, if the client is still connected by then.
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                LocationListener listener);
}
