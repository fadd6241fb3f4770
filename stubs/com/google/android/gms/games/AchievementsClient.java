package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Replacement for the Play Games achievements (see PlayGames). The game's achievements are
 * defined with define(), as the game's console would define them; the player's steps and unlocks
 * are kept in the app's storage.
 */
public class AchievementsClient {

    private final SharedPreferences storage;

    AchievementsClient(SharedPreferences storage) {
        this.storage = storage;
    }

    /** Defines an achievement: incremental with its total steps, or standard. */
    public static void define(Context context, String achievementId, boolean incremental, int totalSteps) {
        PlayGames.storage(context).edit().putInt("achievement:" + achievementId, incremental ? totalSteps : 0).apply();
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void unlock(String achievementId) {
        if (storage.contains("achievement:" + achievementId)) {
            storage.edit().putBoolean("unlocked:" + achievementId, true).apply();
        }
    }

    public void increment(String achievementId, int numSteps) {
        int totalSteps = storage.getInt("achievement:" + achievementId, 0);
        if (totalSteps > 0) {
            int steps = Math.min(totalSteps, storage.getInt("steps:" + achievementId, 0) + numSteps);
            storage.edit().putInt("steps:" + achievementId, steps)
                    .putBoolean("unlocked:" + achievementId, steps == totalSteps).apply();
        }
    }

    /**
     * forceReload is ignored here, and no achievement is ever listed as hidden, because only the
     * revealed and unlocked states are produced.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<>();
        for (String key : new TreeMap<>(storage.getAll()).keySet()) {
            if (key.startsWith("achievement:")) {
                String id = key.substring("achievement:".length());
                int totalSteps = storage.getInt(key, 0);
                achievements.add(new Achievement(id,
                        totalSteps > 0 ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD,
                        storage.getBoolean("unlocked:" + id, false) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED,
                        storage.getInt("steps:" + id, 0), totalSteps));
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }
}
