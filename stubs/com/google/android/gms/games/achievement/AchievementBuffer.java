package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Replacement for the Play Games achievements (see com.google.android.gms.games.AchievementsClient). */
public class AchievementBuffer implements Iterable<Achievement> {

    /**
     * Unlike the SDK's data buffer, this one has no get or getCount, so it only offers iteration.
     */
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void release() {
        achievements.clear();
    }
}
