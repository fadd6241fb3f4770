package com.google.android.gms.games;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;

/**
 * Replacement for the Play Games saved games (see PlayGames): each snapshot's contents are kept in
 * the app's storage under its name. There is one device, so there are no conflicts to resolve. An
 * opened snapshot stays open until commitAndClose or discardAndClose, and can't be opened again
 * before that.
 */
public class SnapshotsClient {

    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private final SharedPreferences storage;

    SnapshotsClient(SharedPreferences storage) {
        this.storage = storage;
    }

    /**
     * conflictPolicy is ignored here, and the answer never holds a conflict.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        if (storage.getBoolean("open:" + fileName, false)) {
            return Tasks.forException(new IllegalStateException("The saved game " + fileName + " is already open"));
        }
        String saved = storage.getString("snapshot:" + fileName, null);
        if (saved == null && !createIfNotFound) {
            return Tasks.forException(new FileNotFoundException("No saved game named " + fileName));
        }
        byte[] contents = (saved == null) ? new byte[0] : Base64.decode(saved, Base64.NO_WRAP);
        storage.edit().putBoolean("open:" + fileName, true).apply();
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(new SnapshotMetadata(fileName), new SnapshotContents(contents))));
    }

    /**
     * metadataChange is ignored here: no description, cover image or played time is stored, and
     * the metadata returned is the one the snapshot was opened with.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        byte[] contents = snapshot.getSnapshotContents().getBytes();
        storage.edit().putString("snapshot:" + snapshot.getMetadata().getUniqueName(), Base64.encodeToString(contents, Base64.NO_WRAP))
                .remove("open:" + snapshot.getMetadata().getUniqueName()).apply();
        return Tasks.forResult(snapshot.getMetadata());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        storage.edit().remove("open:" + snapshot.getMetadata().getUniqueName()).apply();
        return Tasks.forResult(null);
    }

    /**
     * Unlike the SDK's class, this one has no isConflict or getConflict, so it only carries the
     * data.
     */
    public static class DataOrConflict<T> {

        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
