// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.tasks;

/** Makes finished tasks. */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        if (e == null) {
            throw new IllegalArgumentException("exception is null");
        }
        return new Task<>(null, e);
    }
}
