// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
