// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.maps.model;

import android.widget.TextView;

/** A marker on a map; its title shows in the info window. */
public final class Marker {

    private final String id;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private String title;
    private TextView infoWindow;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
        showInfo();
    }

    /** Set by GoogleMap: the view that shows this marker's info window. */
    public void setInfoWindow(TextView infoWindow) {
        this.infoWindow = infoWindow;
        showInfo();
    }

    private void showInfo() {
        if (infoWindow != null) {
            infoWindow.setText((title != null ? title + "\n" : "") + position.latitude + ", "
                    + position.longitude);
        }
    }

    @Override
    public String toString() {
        return "Marker{id=" + id + ", title=" + title + ", position=" + position + ", icon=" + icon
                + "}";
    }
}
