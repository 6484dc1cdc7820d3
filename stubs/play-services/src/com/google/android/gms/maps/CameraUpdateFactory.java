// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    /**
     * Centres the camera on the bounds. The plain map has no drawn size, so the padding is not
     * used and the zoom is an estimate: each zoom step halves the span of the world on screen.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2,
                (sw.longitude + ne.longitude) / 2);
        double share = Math.max((ne.latitude - sw.latitude) / 180, (ne.longitude - sw.longitude) / 360);
        float zoom = share <= 0 ? MAX_ZOOM
                : (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(1 / share) / Math.log(2)));
        return new CameraUpdate(centre, zoom);
    }
}
