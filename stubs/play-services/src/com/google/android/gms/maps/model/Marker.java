// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.maps.model;

/** A marker on a map; its title shows in the info window. */
public final class Marker {

    private final String id;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private String title;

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
    }

    @Override
    public String toString() {
        return "Marker{id=" + id + ", title=" + title + ", position=" + position + ", icon=" + icon
                + "}";
    }
}
