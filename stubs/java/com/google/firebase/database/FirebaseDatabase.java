// Stand-in for com.google.firebase:firebase-database (not served): the members the app calls, on an
// in-memory tree of this process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** One database per process: a tree of maps (keys in order) and the child listeners on its nodes. */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final TreeMap<String, Object> root = new TreeMap<>();
    final Map<String, List<ChildEventListener>> listeners = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The children of the node at path, created on the way when create is set (else null if missing). */
    @SuppressWarnings("unchecked")
    synchronized TreeMap<String, Object> node(String path, boolean create) {
        TreeMap<String, Object> node = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            Object child = node.get(key);
            if (!(child instanceof TreeMap)) {
                if (!create) return null;
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            node = (TreeMap<String, Object>) child;
        }
        return node;
    }

    /** Sets (value != null) or removes the child key of the node at parent and tells its listeners, on the main thread. */
    void write(String parent, String key, Object value) {
        Object old;
        String previous;
        List<ChildEventListener> targets;
        synchronized (this) {
            TreeMap<String, Object> node = node(parent, true);
            old = value == null ? node.remove(key) : node.put(key, value);
            previous = node.lowerKey(key);
            // Only listeners on this exact parent string hear the write. Firebase also tells
            // listeners on ancestor nodes, and treats "a" and "/a" as one path, where here they
            // are two listener keys.
            targets = new ArrayList<>(listeners.getOrDefault(parent, new ArrayList<>()));
        }
        for (ChildEventListener listener : targets) {
            main.post(() -> {
                if (value == null) {
                    if (old != null) listener.onChildRemoved(new DataSnapshot(key, old));
                } else if (old == null) {
                    listener.onChildAdded(new DataSnapshot(key, value), previous);
                } else {
                    // This is sent even when the new value equals the old one, whereas Firebase
                    // raises no event for unchanged data.
                    listener.onChildChanged(new DataSnapshot(key, value), previous);
                }
            });
        }
    }

    /** Registers the listener and hands it the children already there, as new ones. */
    void listen(String path, ChildEventListener listener) {
        Map<String, Object> children;
        synchronized (this) {
            // onCancelled is never called here, while Firebase calls it when the server refuses
            // the read.
            listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
            TreeMap<String, Object> node = node(path, false);
            children = node == null ? new TreeMap<>() : new TreeMap<>(node);
        }
        main.post(() -> {
            String previous = null;
            for (Map.Entry<String, Object> child : children.entrySet()) {
                listener.onChildAdded(new DataSnapshot(child.getKey(), child.getValue()), previous);
                previous = child.getKey();
            }
        });
    }

    synchronized void unlisten(String path, ChildEventListener listener) {
        List<ChildEventListener> list = listeners.get(path);
        if (list != null) list.remove(listener);
    }
}
