package com.google.android.gms.games;

import android.content.Context;

/**
 * Stand-in for Play Games Services v2 (see PlayGames): the SDK is set up once for the app's process,
 * and until then the sign-in client can't check whether the player is signed in.
 */
public final class PlayGamesSdk {

    private static Context initializedApplication;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        initializedApplication = context.getApplicationContext();
    }

    static boolean isInitialized(Context context) {
        return initializedApplication == context.getApplicationContext();
    }
}
