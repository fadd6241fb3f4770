package com.google.android.gms.tasks;

/** Stand-in for the Tasks API of Google Play services (see Task). */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
