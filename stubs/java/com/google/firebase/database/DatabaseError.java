// Stand-in for com.google.firebase:firebase-database (not served): why a listener was cancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String details;

    public DatabaseError(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
