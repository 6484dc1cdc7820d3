// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/** Status codes of a failed settings check; RESOLUTION_REQUIRED comes from the common codes. */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    /** The settings are off and cannot be changed from the app. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
