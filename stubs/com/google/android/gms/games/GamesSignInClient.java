package com.google.android.gms.games;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Play Games sign-in service (see PlayGames): no player has signed in on a fresh
 * install, and signIn() signs the player in.
 */
public class GamesSignInClient {

    private final SharedPreferences storage;

    GamesSignInClient(SharedPreferences storage) {
        this.storage = storage;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(storage.getBoolean("signed_in", false)));
    }

    public Task<AuthenticationResult> signIn() {
        storage.edit().putBoolean("signed_in", true).apply();
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
