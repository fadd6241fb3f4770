package com.google.android.gms.games.leaderboard;

/** Replacement for the Play Games leaderboards (see com.google.android.gms.games.PlayGames). */
public final class LeaderboardVariant {

    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;

    private LeaderboardVariant() {
    }
}
