package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** Replacement for the Play Games saved games (see com.google.android.gms.games.SnapshotsClient). */
public class SnapshotContents {

    private byte[] bytes;

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Always returns true here, even after the snapshot has been closed.
     */
    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }

    public byte[] getBytes() {
        return bytes;
    }
}
