package com.google.android.gms.games.leaderboard;

/** Replacement for the Play Games leaderboards (see com.google.android.gms.games.PlayGames). */
public class LeaderboardScore {

    private final long rawScore;
    private final long rank;
    private final String displayRank;

    /**
     * The SDK's LeaderboardScore is an interface, but this one is built directly.
     */
    public LeaderboardScore(long rawScore, long rank, String displayRank) {
        this.rawScore = rawScore;
        this.rank = rank;
        this.displayRank = displayRank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getRank() {
        return rank;
    }

    public String getDisplayRank() {
        return displayRank;
    }
}
