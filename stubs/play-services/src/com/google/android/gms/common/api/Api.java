// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.common.api;

/** Names a service a {@link GoogleApiClient} is built for. */
public class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
