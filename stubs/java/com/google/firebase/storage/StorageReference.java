// Stand-in for com.google.firebase:firebase-storage (not served): a path in the in-memory storage.
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path + "/" + pathString);
    }

    /** Keeps the bytes of the file at the (file:) uri under this path. */
    public Task<StorageReference> putFile(Uri uri) {
        // Firebase returns an UploadTask that completes later, but this Task is already complete
        // and holds this reference rather than a snapshot.
        try {
            byte[] bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
            synchronized (storage) {
                storage.files.put(path, bytes);
            }
            return Tasks.forResult(this);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** A URL that carries the stored file itself (a data: URL), so image loaders show it. */
    public Task<Uri> getDownloadUrl() {
        byte[] bytes;
        synchronized (storage) {
            bytes = storage.files.get(path);
        }
        // Firebase fails here with a StorageException instead.
        if (bytes == null) return Tasks.forException(new IOException("No file at " + path));
        return Tasks.forResult(Uri.parse("data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)));
    }
}
