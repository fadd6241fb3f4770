package com.google.android.gms.games.snapshot;

/** Replacement for the Play Games saved games (see com.google.android.gms.games.SnapshotsClient). */
public final class SnapshotMetadataChange {

    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {
    }
}
