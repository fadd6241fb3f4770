package com.google.android.gms.games.snapshot;

/** Replacement for the Play Games saved games (see com.google.android.gms.games.SnapshotsClient). */
public class Snapshot {

    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    /**
     * Built directly here, though the SDK's Snapshot is an interface.
     */
    public Snapshot(SnapshotMetadata metadata, SnapshotContents contents) {
        this.metadata = metadata;
        this.contents = contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
