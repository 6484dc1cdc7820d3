// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

/**
 * A failure the user can resolve on a system screen. The screen is started for a result, so the
 * activity's onActivityResult receives the request code.
 */
public class ResolvableApiException extends ApiException {

    private static final long serialVersionUID = 1L;

    private final transient Intent resolution;

    public ResolvableApiException(int statusCode, String message, Intent resolution) {
        super(statusCode, message);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (activity == null) {
            throw new IntentSender.SendIntentException("no activity to start the resolution from");
        }
        try {
            activity.startActivityForResult(resolution, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e.getMessage());
        }
    }
}
