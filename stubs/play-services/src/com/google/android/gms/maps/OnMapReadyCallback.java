// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
