// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.maps;

/** The map's own controls. */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
