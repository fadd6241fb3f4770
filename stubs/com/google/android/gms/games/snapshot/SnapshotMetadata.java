package com.google.android.gms.games.snapshot;

/** Replacement for the Play Games saved games (see com.google.android.gms.games.SnapshotsClient). */
public class SnapshotMetadata {

    private final String uniqueName;

    public SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }
}
