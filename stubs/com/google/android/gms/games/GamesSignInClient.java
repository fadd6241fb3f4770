package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Play Games sign-in service (see PlayGames): no player has signed in on a fresh
 * install, and signIn() signs the player in, unless the player dismisses its prompt. The check of
 * isAuthenticated() fails until PlayGamesSdk.initialize has run.
 */
public class GamesSignInClient {

    private final Context context;
    private final SharedPreferences storage;

    GamesSignInClient(Context context, SharedPreferences storage) {
        this.context = context;
        this.storage = storage;
    }

    /** From now on the player dismisses the sign-in prompt. */
    public static void dismissPrompts(Context context) {
        PlayGames.storage(context).edit().putBoolean("dismisses_prompt", true).apply();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        if (!PlayGamesSdk.isInitialized(context)) {
            return Tasks.forException(new IllegalStateException("PlayGamesSdk.initialize has not been called"));
        }
        return Tasks.forResult(new AuthenticationResult(storage.getBoolean("signed_in", false)));
    }

    public Task<AuthenticationResult> signIn() {
        if (storage.getBoolean("dismisses_prompt", false)) {
            return Tasks.forResult(new AuthenticationResult(false));
        }
        // The player is signed in at once with no prompt, where Play Games shows its sign-in
        // screen.
        storage.edit().putBoolean("signed_in", true).apply();
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
