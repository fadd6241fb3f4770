package com.google.android.gms.games;

/** Stand-in for Play Games Services v2 (see PlayGames): whether the player is signed in. */
public class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public String toString() {
        return "AuthenticationResult{isAuthenticated=" + authenticated + "}";
    }
}
