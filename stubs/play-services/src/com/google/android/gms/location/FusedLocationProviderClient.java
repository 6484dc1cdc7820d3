// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Location updates from the device. A request is answered once, on the given looper, with the
 * LocationManager's last known location (a result without a location when there is none); the
 * callback stays registered until removeLocationUpdates.
 */
public class FusedLocationProviderClient {

    private final Context context;
    private final Set<LocationCallback> callbacks =
            Collections.newSetFromMap(new IdentityHashMap<LocationCallback, Boolean>());

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback,
                                       Looper looper) {
        callbacks.add(callback);
        Looper target = looper != null ? looper : Looper.getMainLooper();
        new Handler(target).post(new Runnable() {
            @Override
            public void run() {
                if (callbacks.contains(callback)) {
                    callback.onLocationResult(new LocationResult(DeviceLocation.lastKnown(context)));
                }
            }
        });
    }

    public void removeLocationUpdates(LocationCallback callback) {
        callbacks.remove(callback);
    }
}
