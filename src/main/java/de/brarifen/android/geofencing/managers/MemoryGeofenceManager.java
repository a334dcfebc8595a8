/*
 * Stores geofence records as Gson JSON in a private SharedPreferences file keyed by geofence id,
 * and registers matching Play services geofences that deliver transitions by broadcast to
 * GeofenceBroadcastReceiver. Adding reads radius and expiration from the default settings, builds
 * a model Geofence, and passes it to createGeofence. That method builds the platform geofence and
 * saves the record. createRequestForGeofence then wraps it in a request, and activateGeofences
 * checks permission and registers it. Removal first asks the client to unregister and deletes
 * stored records only when that task succeeds. The query methods read only the stored records,
 * never the client.
 */
package de.brarifen.android.geofencing.managers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.gson.Gson;

import de.brarifen.android.base.model.IPlace;
import de.brarifen.android.geofencing.broadcastreceivers.GeofenceBroadcastReceiver;
import de.brarifen.android.geofencing.model.Geofence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemoryGeofenceManager implements GeofenceManager {

    /**
     * Used for both registering and unregistering geofences. Its tasks complete asynchronously, so
     * every store update tied to them happens in listeners.
     */
    private final GeofencingClient mGeofencingClient;

    /**
     * File named after the package name plus ".GEOFENCES". Each key is a geofence request id and
     * each value is the JSON of a model Geofence, so key lookups double as "is monitored" checks.
     */
    private final SharedPreferences mSharedPrefs;
    /**
     * Default settings file, read only for the radius and expiration strings.
     */
    private final SharedPreferences mSharedPrefsSettings;
    private final Context mContext;

    public MemoryGeofenceManager(Context context) {
        mContext = context;
        mGeofencingClient = LocationServices.getGeofencingClient(context);
        mSharedPrefs = context.getSharedPreferences(context.getPackageName() + ".GEOFENCES", Context.MODE_PRIVATE);
        mSharedPrefsSettings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void addGeofenceForPlace(IPlace place, Callback callback) {
        // Both settings are stored as strings and parsed here, so a non-numeric value throws
        // NumberFormatException before anything is saved. The radius is passed to
        // setCircularRegion, which takes metres.
        final int radius = Integer.parseInt(mSharedPrefsSettings.getString("geofence_radius", "300"));
        final int expiration = Integer.parseInt(mSharedPrefsSettings.getString("geofence_expiration_duration", "86400000")); // 24h
        // The id joins place id and name, e.g. id 42 and name "Louvre" give "42Louvre". This id
        // becomes both the stored key and the request id. The mask asks for both enter and exit
        // transitions.
        Geofence geofence = new Geofence(place.getId() + place.getName(), place.getPosition().latitude, place.getPosition().longitude, radius, System.currentTimeMillis(), expiration,
                com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT, place.getId(), 1);
        // Order matters: createGeofence saves the record before registration, and
        // activateGeofences deletes it again if registration is refused.
        activateGeofences(createRequestForGeofence(createGeofence(geofence)), getGeofencePendingIntent(), callback);
    }

    @Override
    public void addGeofenceForPlace(String id, @NonNull LatLng geofenceLatLng, Callback callback) {
        final int radius = Integer.parseInt(mSharedPrefsSettings.getString("geofence_radius", "300"));
        final int expiration = Integer.parseInt(mSharedPrefsSettings.getString("geofence_expiration_duration", "86400000")); // 24h
        // The caller's id is used unchanged as key and request id, so adding an existing id
        // overwrites its stored record.
        Geofence geofence = new Geofence(id, geofenceLatLng.latitude, geofenceLatLng.longitude, radius, System.currentTimeMillis(), expiration,
                com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT);
        activateGeofences(createRequestForGeofence(createGeofence(geofence)), getGeofencePendingIntent(), callback);
    }

    @Override
    public void removeGeofenceById(String geofenceId, OnCompleteListener<Void> additionalOnCompleteListener) {
        // removeGeofences takes a list of request ids, so the single id is wrapped.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(geofenceId);
        if(additionalOnCompleteListener != null) {
            // The extra listener runs first, on success or failure. The stored record is deleted
            // only afterwards and only on success, so a failed removal leaves it reported as
            // monitored.
            mGeofencingClient.removeGeofences(ids).addOnCompleteListener(task -> {
                additionalOnCompleteListener.onComplete(task);
                if (task.isSuccessful()) {
                    remove(geofenceId);
                }
            });
        } else {
            mGeofencingClient.removeGeofences(ids).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    remove(geofenceId);
                }
            });
        }
    }

    @Override
    public void removeAllGeofences(@Nullable OnCompleteListener<Void> additionalOnCompleteListener) {
        if(additionalOnCompleteListener != null) {
            // Removing by PendingIntent drops every geofence registered with that intent. Stored
            // records are cleared only on success, and the extra listener runs after that.
            mGeofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    removeAll();
                } else {
                    Log.e("MonaLisaApp", "Couldn't remove all geofences.");
                }
                additionalOnCompleteListener.onComplete(task);
            });
        } else {
            mGeofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    removeAll();
                } else {
                    Log.e("MonaLisaApp", "Couldn't remove all geofences.");
                }
            });
        }
    }

    @Override
    public boolean isPlaceMonitored(IPlace place) {
        // The id is turned into a String, so this is true only if the stored key equals that exact
        // text.
        return isPlaceMonitored(String.valueOf(place.getId()));
    }

    @Override
    public boolean isPlaceMonitored(String placeId) {
        // Checks the local store only, not whether Play services still holds the geofence, e.g.
        // after it expired.
        return mSharedPrefs.contains(placeId);
    }

    @Override
    public List<Geofence> getGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        // Each value is cast to String and parsed as JSON. The result follows the map's iteration
        // order, with no ordering guaranteed.
        for(Object value : mSharedPrefs.getAll().values()) {
            geofences.add(new Gson().fromJson((String)value, Geofence.class));
        }
        return geofences;
    }

    @Override
    public Geofence getGeofenceById(String id) {
        // Returns null when no record has this id.
        return mSharedPrefs.contains(id) ? new Gson().fromJson(mSharedPrefs.getString(id, null), Geofence.class) : null;
    }

    @Override
    public Collection getMonitoredPlaceIds() {
        return mSharedPrefs.getAll().keySet();
    }

    private PendingIntent getGeofencePendingIntent() {
        // Explicit intent to the receiver class with request code 0, so each call refers to the
        // same broadcast target.
        Intent intent = new Intent(mContext, GeofenceBroadcastReceiver.class);
        // FLAG_UPDATE_CURRENT keeps the earlier PendingIntent alive on each call, so all
        // registrations and removals go through one intent for the receiver.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private com.google.android.gms.location.Geofence createGeofence(Geofence geofence) {
        com.google.android.gms.location.Geofence result = null;
        try {
            // Builder.build throws IllegalArgumentException for an invalid or incomplete
            // definition. Then result stays null and nothing is saved.
            result = new com.google.android.gms.location.Geofence.Builder()
                    .setRequestId(geofence.getId())
                    .setCircularRegion(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius())
                    .setExpirationDuration(geofence.getExpirationDuration())
                    .setTransitionTypes(geofence.getTransitionTypes())
                    .build();
            // Reached only after build succeeded, so only buildable geofences are stored.
            add(geofence);
        } catch (IllegalArgumentException e) {
            Log.e("MonaLisaApp", "Couldn't add GeoFence: ", e);
        }
        return result;
    }

    private GeofencingRequest createRequestForGeofence(com.google.android.gms.location.Geofence geofence) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device already inside the region on registration gets an
        // enter event right away.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofence(geofence);
        return builder.build();
    }

    private void activateGeofences(GeofencingRequest geofencingRequest, PendingIntent geofencePendingIntent, Callback callback) {
        // Without fine location the request is dropped: the entry saved earlier in createGeofence
        // is removed and the callback, if any, is told of the failure.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("MonaLisaApp", "Not enough permissions for geofencing!");
            // Request ids equal the stored keys, because createGeofence used geofence.getId() for
            // both.
            for(com.google.android.gms.location.Geofence g : geofencingRequest.getGeofences()) {
                remove(g.getRequestId());
            }
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // Registration is asynchronous; the listeners below run when the task finishes.
        mGeofencingClient.addGeofences(geofencingRequest, geofencePendingIntent)
                .addOnSuccessListener(aVoid -> {
                    if (callback != null) {
                        for(com.google.android.gms.location.Geofence g : geofencingRequest.getGeofences()) {
                            Log.i("MonaLisaApp", "ACTIVATED: " + g.getRequestId());
                        }
                        callback.onSuccess();
                    } else {
                        Log.i("MonaLisaApp", "No callback to call back for success.");
                    }
                })
                .addOnFailureListener(e -> {
                    if (callback != null) {
                        for(com.google.android.gms.location.Geofence g : geofencingRequest.getGeofences()) {
                            // Deletes the records saved in createGeofence before reporting the
                            // failure.
                            remove(g.getRequestId());
                        }
                        callback.onFailure();
                    } else {
                        Log.i("MonaLisaApp", "No callback to call back for failure.");
                    }
                });
    }

    private void add(Geofence geofence) {
        // apply writes asynchronously; putting an existing id replaces the earlier record.
        mSharedPrefs.edit().putString(geofence.getId(), new Gson().toJson(geofence)).apply();
    }

    private void remove(String id) {
        mSharedPrefs.edit().remove(id).apply();
    }

    private void removeAll() {
        // Deletes each key with its own edit and apply rather than clearing the file in one edit.
        for(Object key : mSharedPrefs.getAll().keySet()) {
            mSharedPrefs.edit().remove((String)key).apply();
        }
    }

}
