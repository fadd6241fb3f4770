package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Play Games Services v2, which isn't here. Sign-in is a plain stand-in; leaderboards,
 * achievements and saved games are a small working replacement that keeps the player's data in the
 * app's storage (the preferences file "play_games").
 */
public final class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity, storage(activity));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(storage(activity));
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(storage(activity));
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient(storage(activity));
    }

    static SharedPreferences storage(Context context) {
        return context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }
}
