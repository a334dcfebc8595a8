/*
 * Holds northern lights sightings in memory and keeps seen sighting IDs, the time of the newest
 * accepted sighting and the aurora forecasts in a private SharedPreferences file named after the
 * package. newNorthernlightSighting judges a sighting new by both date and ID, and updates the
 * stored date and ID set as it does. reportNorthernLights writes a sighting to Firebase Realtime
 * Database under a key built from its ID. Forecasts are stored as a JSON string by
 * persistAuroraForecasts and parsed back by getAuroraForecasts.
 */
package de.brarifen.android.northernlights.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.brarifen.android.base.interfaces.BaseCallback;
import de.brarifen.android.northernlights.R;
import de.brarifen.android.northernlights.model.NorthernlightSighting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FireBaseNorthernLightsManager implements NorthernLightsManager {
    private SharedPreferences mSharedPreferences;

    /**
     * In-memory only; getNorthernlightSightings returns this list itself, so callers see and share
     * later changes.
     */
    private List<NorthernlightSighting> northernlightSightings = new ArrayList<>();

    private Set<String> mSeenNorthernlightsSightings;

    /**
     * Null until setmMarkerNorthernlightsSightingMap is called.
     */
    private HashMap<String, String> mMarkerNorthernlightsSightingMap;

    public FireBaseNorthernLightsManager(Context application) {
        mSharedPreferences = application.getSharedPreferences(application.getPackageName() + ".NORTHERNLIGHTS", Context.MODE_PRIVATE);
        // The set from getStringSet must not be modified, so a copy is kept and changed instead.
        mSeenNorthernlightsSightings = new LinkedHashSet<>(mSharedPreferences.getStringSet("mSeenNorthernlightsSightings", new LinkedHashSet<String>()));
    }

    /**
     * Both init methods do nothing; the constructor does all setup.
     */
    @Override
    public void init(Context application) {
    }

    @Override
    public void init(Context application, BaseCallback callback) {
    }

    @Override
    public List<NorthernlightSighting> getNorthernlightsSightings(ArrayList<String> ids) {
        // Result keeps the stored list's order; ids.contains is a linear scan per sighting.
        List<NorthernlightSighting> northernlightSightings = new ArrayList<>();
        for (NorthernlightSighting northernlightSighting: this.northernlightSightings) {
            if (ids.contains(northernlightSighting.getId())) {
                northernlightSightings.add(northernlightSighting);
            }
        }
        return northernlightSightings;
    }

    @Override
    public NorthernlightSighting getNorthernlightsSightingById(String id) {
        // Returns the first sighting with a matching ID, or null if none matches.
        for (NorthernlightSighting northernlightSighting: this.northernlightSightings) {
            if(northernlightSighting.getId().equals(id)) {
                return northernlightSighting;
            }
        }
        return null;
    }

    @Override
    public void addNorthernlightSighting(NorthernlightSighting northernlightSighting) {
        northernlightSightings.add(northernlightSighting);
    }

    @Override
    public void removeNorthernlightSighting(NorthernlightSighting northernlightSighting) {
        // Removes only the first element equal to the argument.
        northernlightSightings.remove(northernlightSighting);
    }

    @Override
    public void replaceNorthernlightSighting(NorthernlightSighting northernlightSighting) {
        // Removing and appending inside the for-each changes the list under its iterator, so
        // unless the match was the last element the next loop step throws
        // ConcurrentModificationException, caught below. By then the swap is done: the new
        // sighting sits at the end of the list and later entries with the same ID are not visited.
        // Without a match nothing is added.
        try {
            NorthernlightSighting temp = null;
            for (NorthernlightSighting myNorthernlightsSighting : northernlightSightings) {
                if (myNorthernlightsSighting.getId().equals(northernlightSighting.getId())) {
                    temp = myNorthernlightsSighting;
                    northernlightSightings.remove(temp);
                    northernlightSightings.add(northernlightSighting);
                }
            }
        } catch (ConcurrentModificationException e) {
            Log.e("MonaLisaApp", "Trying to add & remove to quickly...");
        }
    }

    @Override
    public boolean newNorthernlightSighting(Date createdAt, String id) {
        // Both checks always run, so a seen ID can still advance the stored date and an old date
        // still marks the ID as seen.
        boolean newByDate = newNorthernlightSighting(createdAt);
        boolean newById = newNorthernlightSighting(id);

        if (newByDate && newById) {
            Log.i("MonaLisaApp", "Sighting with ID " + id + " from " + createdAt + "is new");
            return true;
        } else {
            if (!newByDate) {
                Log.i("MonaLisaApp", "Listing with date " + createdAt + " is older than the latest known sighting (" + new Date(getLastNorthernlightSightingDate()) + ").");
            }
            if (!newById) {
                Log.i("MonaLisaApp", "Listing with ID " + id + " is recorded as seen already.");
            }
            return false;
        }
    }

    /**
     * Rejects anything older than one calendar day before now; otherwise new only when strictly
     * later than the stored time, which it then stores. Example: stored 10:00, a sighting at 11:00
     * returns true and stores 11:00; a following one at 10:30 returns false. A future-dated
     * sighting returns true but setLastNorthernlightSightingDate does not store it.
     */
    private boolean newNorthernlightSighting(Date createdAt) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date yesterday = calendar.getTime();

        if (createdAt.before(yesterday)) {
            Log.i("MonaLisaApp", "We don't care about yesterday's northern lights.");
            return false;
        }
        if (createdAt.getTime() > getLastNorthernlightSightingDate()) {
            setLastNorthernlightSightingDate(createdAt.getTime());
            return true;
        }
        return false;
    }

    private boolean newNorthernlightSighting(String id) {
        if (mSeenNorthernlightsSightings.contains(id)) {
            return false;
        }
        mSeenNorthernlightsSightings.add(id);
        // The whole set is rewritten for each new ID; apply writes it asynchronously.
        mSharedPreferences.edit().putStringSet("mSeenNorthernlightsSightings", mSeenNorthernlightsSightings).apply();
        return true;
    }

    @Override
    public void reportNorthernLights(Context context, NorthernlightSighting northernlightsSighting) {
        // setValue replaces any node already under this key, so reporting the same ID twice
        // overwrites the first report.
        FirebaseDatabase.getInstance().getReference(context.getString(R.string.firebase_schema_northernlightssightings)).child("northernlights_sighting_" + northernlightsSighting.getId()).setValue(northernlightsSighting);
    }

    @Override
    public void userSawNorthernlightSighting(String key) {
        // Changes only the in-memory set; it reaches storage the next time
        // newNorthernlightSighting(String) saves the set.
        mSeenNorthernlightsSightings.add(key);
    }

    @Override
    public long getLastNorthernlightSightingDate() {
        // Defaults to 0, so before any sighting is stored every recent date counts as newer.
        return mSharedPreferences.getLong("mLastNorthernlightSightingDate", 0);
    }

    @Override
    public void setLastNorthernlightSightingDate(Long lastNorthernlightsSightingDate) {
        // Times not earlier than now are ignored without notice.
        if (lastNorthernlightsSightingDate < new Date().getTime()) {
            mSharedPreferences.edit().putLong("mLastNorthernlightSightingDate", lastNorthernlightsSightingDate).apply();
        }
    }

    @Override
    public void persistAuroraForecasts(Map<String, Integer> forecasts) {
        // Gson writes the map as a JSON object under the key "forecasts".
        String json = new Gson().toJson(forecasts);
        mSharedPreferences.edit().putString("forecasts", json).apply();
    }

    @Override
    public Map<String, Integer> getAuroraForecasts() {
        String json = mSharedPreferences.getString("forecasts", null);
        // A missing or empty value gives an empty mutable map, so callers never get null from this
        // branch.
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, new TypeToken<Map<String, Integer>>(){}.getType());
        } else {
            Log.e("MonaLisaApp", "getAuroraForecasts: List was empty.");
            return new HashMap<>();
        }
    }

    @Override
    public List<NorthernlightSighting> getNorthernlightSightings() {
        return northernlightSightings;
    }

    @Override
    public HashMap<String, String> getmMarkerNorthernlightsSightingMap() {
        return mMarkerNorthernlightsSightingMap;
    }

    @Override
    public void setmMarkerNorthernlightsSightingMap(HashMap<String, String> mMarkerNorthernlightsSightingMap) {
        this.mMarkerNorthernlightsSightingMap = mMarkerNorthernlightsSightingMap;
    }
}
