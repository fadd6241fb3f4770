package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Replacement for the Play Games leaderboards (see PlayGames): keeps the player's best score for
 * each leaderboard. The player's is the only score it holds, so a score ranks first.
 */
public class LeaderboardsClient {

    private final SharedPreferences storage;

    LeaderboardsClient(SharedPreferences storage) {
        this.storage = storage;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    public void submitScore(String leaderboardId, long score) {
        String key = "score:" + leaderboardId;
        // A higher score always wins, where a Play Games leaderboard can also rank lower scores
        // first.
        if (!storage.contains(key) || score > storage.getLong(key, 0)) {
            storage.edit().putLong(key, score).apply();
        }
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        String key = "score:" + leaderboardId;
        LeaderboardScore score = storage.contains(key) ? new LeaderboardScore(storage.getLong(key, 0), 1, "1") : null;
        return Tasks.forResult(new AnnotatedData<>(score));
    }
}
