/*
 * Writes, deletes and ages wall posts in a Firebase Realtime Database node whose name is a schema
 * string resource joined to the language given at construction. sendWallEntry builds a WallEntry
 * with a random UUID and the current time. report stores it under a child key derived from that
 * id, and delete removes the same key.
 */
package de.brarifen.android.wall.util;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.brarifen.android.wall.R;
import de.brarifen.android.wall.model.WallEntry;

import java.util.UUID;

@SuppressWarnings({"WeakerAccess", "unused"})
public class WallUtil {
    private String mLang;
    // Int arithmetic gives 432,000,000 ms, which still fits in an int before widening to long.
    private final long TIMEFAME = 1000 * 60 * 60 * 24 * 5; // 5 days
    private final long TIMEFAME_DROP = TIMEFAME * 2;

    /**
     * [CONSTRUCTOR] Initialize.
     *
     * @param lang String of the language that should be used.
     */
    public WallUtil(String lang) {
        this.mLang = lang;
    }

    public void sendWallEntry(Context context, final String username, final String userID, final String message, final String imageUrl, final Location location) {
        // Without a location the post is stored at 0.0, 0.0.
        double latitude = 0.0;
        double longitude = 0.0;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // Amounts to sending when the message or the image URL is non-empty; the toast is shown
        // only when both are empty.
        if (!TextUtils.isEmpty(message) || (TextUtils.isEmpty(message) && !TextUtils.isEmpty(imageUrl))) {
            report(context, new WallEntry(UUID.randomUUID().toString(), System.currentTimeMillis(), latitude, longitude, username, userID, message, imageUrl));
        } else {
            Toast.makeText(context, "Please enter a message or send a picture\u2026", Toast.LENGTH_SHORT).show();
        }
    }

    private void report(Context context, final WallEntry wallEntry) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Each language gets its own sibling node, so entries written under one lang are not seen
        // by a WallUtil built with another.
        DatabaseReference wallreference = database.getReference(context.getString(R.string.firebase_schema_wall) + "_" + mLang);
        wallreference.child("wallentry_" + wallEntry.id).setValue(wallEntry);
    }

    public void delete(Context context, final WallEntry wallEntry) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference wallreference = database.getReference(context.getString(R.string.firebase_schema_wall) + "_" + mLang);
        wallreference.child("wallentry_" + wallEntry.id).removeValue();
    }

    /**
     * Checks if a post on the wall is still valid.
     *
     * @param wallEntry WallEntry that we want to check the timestamp on.
     * @return True if it hasn't expired yet, false otherwise.
     */
    public boolean isWallEntryValid(WallEntry wallEntry) {
        if (wallEntry == null) {
            return false;
        }
        // An entry is valid while it is younger than five days: one posted 4 days earlier gives
        // 345,600,000 < 432,000,000, so true; a future date gives a negative age and also counts
        // as valid.
        return System.currentTimeMillis() - wallEntry.date < TIMEFAME;
    }
}
