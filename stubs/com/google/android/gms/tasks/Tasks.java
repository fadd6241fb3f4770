package com.google.android.gms.tasks;

/** Stand-in for the Tasks API of Google Play services: makes tasks that are done (see Task). */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
