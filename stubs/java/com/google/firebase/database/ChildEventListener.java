// Stand-in for com.google.firebase:firebase-database (not served).
package com.google.firebase.database;

/** Told on the main thread when a child of the node it listens on is added, changed, removed or moved. */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
