package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for Play Games Services v2 (see PlayGames): there is nothing to set up. */
public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
