/*
 * Base class for map fragments. It keeps the GoogleMap passed to onMapReady and turns on the
 * my-location layer when permitted, and saves the current places' ids and the place type into the
 * instance-state bundle. It offers three ways to read the fused provider's last known location:
 * with a callback, by storing it into mLastLocation in the background, or by returning the Task
 * itself. Each location path first checks that the fragment is attached and that
 * ACCESS_FINE_LOCATION is granted, and asks for that permission with request code 200 when it is
 * missing.
 */
package de.brarifen.android.base.fragments;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.Task;

import de.brarifen.android.base.interfaces.BaseCallback;
import de.brarifen.android.base.model.IPlace;

import java.util.List;

public abstract class BaseMapFragment extends BaseFragment {
    protected int mPlaceType;
    /**
     * Only the ids of these places are saved; a null list writes no PLACE_IDS entry, while an
     * empty list writes an empty array.
     */
    List<IPlace> mPlaces;
    /**
     * Written asynchronously by the updateLastLocation variants; stays null until a non-null
     * location arrives.
     */
    protected Location mLastLocation = null;

    protected GoogleMap mMap;

    public BaseMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mPlaces != null) {
            // Ids keep list order, for example places with ids 5, 9 and 2 give the array [5, 9,
            // 2].
            long[] ids = new long[mPlaces.size()];
            int i = 0;
            for (IPlace place : mPlaces) {
                ids[i++] = place.getId();
            }
            outState.putLongArray("PLACE_IDS", ids);
        }
        // Always written, and 0 when no subclass has set the type.
        outState.putInt("PLACE_TYPE", mPlaceType);
    }

    /**
     * No override annotation is used here, and mMap stays null until a caller passes in the map.
     */
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // My-location is enabled only if the fragment is attached and either fine or coarse
        // permission is held.
        if (getActivity() == null || (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            Log.e("MonaLisaApp","MapFragment::onMapReady: Not enough permissions to setMyLocationEnabled.");
        } else {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * The callback gets exactly one result per call: onSuccess only after a non-null location has
     * been stored, and onFailure on every other path.
     */
    public void updateLastLocation(final BaseCallback callback) {
        if (isAdded() && getActivity() != null) {
            // Only fine permission counts here, unlike onMapReady, which also accepts coarse.
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.i("MonaLisaApp", "Not enough permissions to access location.");
                // The permission dialog's answer is not awaited; it goes to the activity's
                // permission-result handling under code 200, so the caller gets onFailure now and
                // must call again once permission is granted.
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                callback.onFailure();
                return;
            } else {
                FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this.getActivity());
                Task<Location> task = locationClient.getLastLocation();

                // The success listener is bound to the activity, so Play services drop it when the
                // activity stops and the callback may then never be called.
                task.addOnSuccessListener(getActivity(), location -> {
                    if (location != null) {
                        mLastLocation = location;
                        callback.onSuccess();
                    } else {
                        Log.e("MonaLisaApp","BaseMapFragment::updateLastLocation: Location was null");
                        callback.onFailure();
                    }
                }).addOnFailureListener(e -> {
                    Log.e("MonaLisaApp","BaseMapFragment::updateLastLocation: Failed to get last location", e);
                    gaTrackEvent("Error", "BaseMapFragment::onConnected",
                            "Failed to get last location: " + e.getMessage());
                    callback.onFailure();
                });
            }
        } else {
            Log.e("MonaLisaApp","BaseLocationAwareFragment::updateLastLocation: Fragment not attached");
            callback.onFailure();
        }
    }

    /**
     * Returns at once, so reading mLastLocation right after the call still gives the previous
     * value until the task completes.
     */
    public void updateLastLocation() {
        if (isAdded() && getActivity() != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.i("MonaLisaApp", "Not enough permissions to access location.");
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
            } else {
                FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this.getActivity());
                Task<Location> task = locationClient.getLastLocation();

                task.addOnSuccessListener(getActivity(), location -> {
                    if (location != null) {
                        mLastLocation = location;
                    } else {
                        Log.e("MonaLisaApp","BaseMapFragment::updateLastLocation: Location was null");
                    }
                }).addOnFailureListener(e -> {
                    Log.e("MonaLisaApp","BaseMapFragment::updateLastLocation: Failed to get last location", e);
                    gaTrackEvent("Error", "BaseMapFragment::onConnected",
                            "Failed to get last location: " + e.getMessage());
                });
            }
        } else {
            Log.e("MonaLisaApp","BaseLocationAwareFragment::updateLastLocation: Fragment not attached");
        }
    }

    /**
     * Returns null when the fragment is detached or permission is missing, so callers must check
     * for null; a returned task may also complete with a null location.
     */
    public Task<Location> getLastLocation() {
        if (isAdded() && getActivity() != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this.getActivity());
                return locationClient.getLastLocation();

            } else {
                Log.i("MonaLisaApp", "Not enough permissions to access location.");
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
            }
        } else {
            Log.e("MonaLisaApp","BaseLocationAwareFragment::getLastLocation: Fragment not attached");
        }
        return null;
    }
}
